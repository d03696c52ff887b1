/*
 * Groups the four features looked for in a captured image, one Feature per kind; each is null
 * until set.
 */
package nl.galtatia.mrtd.model;

/**
 * The features looked for in a captured image.
 */
public class Features {

    /**
     * The setters store the Feature given, not a copy, so later changes to that object show here.
     */
    private Feature faceImage;
    private Feature mrz;
    private Feature qrCode;
    private Feature document;

    public Feature getFaceImage() {
        return faceImage;
    }

    public void setFaceImage(Feature faceImage) {
        this.faceImage = faceImage;
    }

    public Feature getMrz() {
        return mrz;
    }

    public void setMrz(Feature mrz) {
        this.mrz = mrz;
    }

    public Feature getQRCode() {
        return qrCode;
    }

    public void setQRCode(Feature qrCode) {
        this.qrCode = qrCode;
    }

    public Feature getDocument() {
        return document;
    }

    public void setDocument(Feature document) {
        this.document = document;
    }
}
