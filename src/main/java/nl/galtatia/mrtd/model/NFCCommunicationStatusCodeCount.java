/*
 * Pairs one chip status word, kept as a String, with the number of times it was seen. Both are
 * nullable, and nothing checks that the count is positive.
 */
package nl.galtatia.mrtd.model;

/**
 * How often the chip answered with one status word.
 */
public class NFCCommunicationStatusCodeCount {

    private String statusCode;
    private Integer count;

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
