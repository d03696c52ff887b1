/*
 * Groups the timing of the device-info and document-info calls as two APICall values, each null
 * until set. The getGet prefixes come from the field names.
 */
package nl.galtatia.mrtd.model.api;

/**
 * Timing of the device and document metadata calls.
 */
public class Metadata {

    private APICall getDeviceInfo;
    private APICall getDocumentInfo;

    public APICall getGetDeviceInfo() {
        return getDeviceInfo;
    }

    public void setGetDeviceInfo(APICall getDeviceInfo) {
        this.getDeviceInfo = getDeviceInfo;
    }

    public APICall getGetDocumentInfo() {
        return getDocumentInfo;
    }

    public void setGetDocumentInfo(APICall getDocumentInfo) {
        this.getDocumentInfo = getDocumentInfo;
    }
}
