/*
 * Mutable bean for one captured visual-zone image. It records how the image was captured, the
 * quality criteria and features kept for it, and the MRZ and QR-code reading sessions run on it.
 * Each part has its own setter and stays null until that setter is called.
 */
package nl.galtatia.mrtd.model;

/**
 * One captured image of the document's visual zone, with what was checked and read on it.
 */
public class VIZImage {

    private String description;
    private CaptureMode captureMode;
    private QualityCriteria qualityCriteria;
    private Features features;
    /**
     * Each reading session holds one decoded text and its type. The getters and setters use the
     * upper-case names VIZOCRSession and VIZQRCodeSession.
     */
    private VIZOCRSession vizocrSession;
    private VIZQRCodeSession vizqrCodeSession;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CaptureMode getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(CaptureMode captureMode) {
        this.captureMode = captureMode;
    }

    public QualityCriteria getQualityCriteria() {
        return qualityCriteria;
    }

    public void setQualityCriteria(QualityCriteria qualityCriteria) {
        this.qualityCriteria = qualityCriteria;
    }

    public Features getFeatures() {
        return features;
    }

    public void setFeatures(Features features) {
        this.features = features;
    }

    public VIZOCRSession getVIZOCRSession() {
        return vizocrSession;
    }

    public void setVIZOCRSession(VIZOCRSession vizocrSession) {
        this.vizocrSession = vizocrSession;
    }

    public VIZQRCodeSession getVIZQRCodeSession() {
        return vizqrCodeSession;
    }

    public void setVIZQRCodeSession(VIZQRCodeSession vizqrCodeSession) {
        this.vizqrCodeSession = vizqrCodeSession;
    }

    /**
     * AUTOMATIC and MANUAL are the two modes. A null captureMode means the mode was never set.
     */
    public enum CaptureMode {
        AUTOMATIC, MANUAL
    }
}
