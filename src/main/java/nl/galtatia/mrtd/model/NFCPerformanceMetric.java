/*
 * Holds one phase of a chip read: the number of APDU events, bytes sent and received, the
 * duration, the largest command and response APDU sizes, and a reader status string. Every field
 * is nullable and stored as given, with no unit or consistency check.
 */
package nl.galtatia.mrtd.model;

/**
 * Traffic and time of one phase of a chip read.
 */
public class NFCPerformanceMetric {

    private Integer apduEventCount;
    /**
     * Byte counts are int-sized, so one phase can record at most 2,147,483,647 bytes each way.
     */
    private Integer bytesReceived;
    private Integer bytesSent;
    private Integer duration;
    /**
     * These maximum sizes sit beside the byte counts, and nothing here ties one to the other.
     */
    private Integer maxCommandAPDUSize;
    private Integer maxResponseAPDUSize;
    private String readerStatus;

    public Integer getApduEventCount() {
        return apduEventCount;
    }

    public void setApduEventCount(Integer apduEventCount) {
        this.apduEventCount = apduEventCount;
    }

    public Integer getBytesReceived() {
        return bytesReceived;
    }

    public void setBytesReceived(Integer bytesReceived) {
        this.bytesReceived = bytesReceived;
    }

    public Integer getBytesSent() {
        return bytesSent;
    }

    public void setBytesSent(Integer bytesSent) {
        this.bytesSent = bytesSent;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public Integer getMaxCommandAPDUSize() {
        return maxCommandAPDUSize;
    }

    public void setMaxCommandAPDUSize(Integer maxCommandAPDUSize) {
        this.maxCommandAPDUSize = maxCommandAPDUSize;
    }

    public Integer getMaxResponseAPDUSize() {
        return maxResponseAPDUSize;
    }

    public void setMaxResponseAPDUSize(Integer maxResponseAPDUSize) {
        this.maxResponseAPDUSize = maxResponseAPDUSize;
    }

    public String getReaderStatus() {
        return readerStatus;
    }

    public void setReaderStatus(String readerStatus) {
        this.readerStatus = readerStatus;
    }
}
