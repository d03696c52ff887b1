/*
 * Holds the decoded code text and its symbol type. The two are set separately and either may be
 * null.
 */
package nl.galtatia.mrtd.model;

/**
 * The QR code read from one captured image.
 */
public class VIZQRCodeSession {

    private String qrResult;
    private QRCodeType qrCodeType;

    public String getQrResult() {
        return qrResult;
    }

    public void setQrResult(String qrResult) {
        this.qrResult = qrResult;
    }

    public QRCodeType getQrCodeType() {
        return qrCodeType;
    }

    public void setQrCodeType(QRCodeType qrCodeType) {
        this.qrCodeType = qrCodeType;
    }

    /**
     * QR_CODE and AZTEC are the two symbol types; a null qrCodeType means unset.
     */
    public enum QRCodeType {
        QR_CODE, AZTEC
    }
}
