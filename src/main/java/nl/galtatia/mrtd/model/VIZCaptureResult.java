/*
 * Mutable bean for the measured outcome of one visual-zone capture: the page capture configuration
 * used, two elapsed values, the number of full-resolution attempts, and the image's file size and
 * dimension. All numbers are boxed, so any of them may be null when it was not recorded.
 */
package nl.galtatia.mrtd.model;

/**
 * How a capture of the visual zone went.
 */
public class VIZCaptureResult {

    private String pageCaptureConfigurationName;
    /**
     * The two elapsed values are stored independently. Nothing here checks that
     * documentFirstSeenAfter is at most documentCapturedAfter.
     */
    private Long documentFirstSeenAfter;
    private Long documentCapturedAfter;
    /**
     * Boxed Integer, so an unset count reads as null, not zero.
     */
    private Integer numberOfFullResAttempts;
    private Long fileSize;
    private Dimension dimension;

    public String getPageCaptureConfigurationName() {
        return pageCaptureConfigurationName;
    }

    public void setPageCaptureConfigurationName(String pageCaptureConfigurationName) {
        this.pageCaptureConfigurationName = pageCaptureConfigurationName;
    }

    public Long getDocumentFirstSeenAfter() {
        return documentFirstSeenAfter;
    }

    public void setDocumentFirstSeenAfter(Long documentFirstSeenAfter) {
        this.documentFirstSeenAfter = documentFirstSeenAfter;
    }

    public Long getDocumentCapturedAfter() {
        return documentCapturedAfter;
    }

    public void setDocumentCapturedAfter(Long documentCapturedAfter) {
        this.documentCapturedAfter = documentCapturedAfter;
    }

    public Integer getNumberOfFullResAttempts() {
        return numberOfFullResAttempts;
    }

    public void setNumberOfFullResAttempts(Integer numberOfFullResAttempts) {
        this.numberOfFullResAttempts = numberOfFullResAttempts;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public Dimension getDimension() {
        return dimension;
    }

    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }
}
