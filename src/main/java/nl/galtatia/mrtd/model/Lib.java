/*
 * Holds, as plain mutable fields with getters and setters, the version strings of the core, OCR
 * and NFC libraries, a mobile country code, and the OCR configuration, chip read configuration and
 * chip read preferences of one session. Nothing here checks a value, so any field may be null
 * until set.
 */
package nl.galtatia.mrtd.model;

/**
 * Versions and configuration of the libraries a session used.
 */
public class Lib {

    private String coreVersion;
    /**
     * A free string; nothing here checks its length or format.
     */
    private String mobileCountryCode;
    private String ocrVersion;
    private String nfcVersion;
    private OCRConfiguration ocrConfiguration;
    /**
     * The chip read configuration and the preferences are held apart, and setting one never
     * changes the other.
     */
    private MRTDConfiguration mrtdConfiguration;
    private MRTDConfigurationPreferences mrtdConfigurationPreferences;

    public String getCoreVersion() {
        return coreVersion;
    }

    public void setCoreVersion(String coreVersion) {
        this.coreVersion = coreVersion;
    }

    public String getMobileCountryCode() {
        return mobileCountryCode;
    }

    public void setMobileCountryCode(String mobileCountryCode) {
        this.mobileCountryCode = mobileCountryCode;
    }

    public String getOCRVersion() {
        return ocrVersion;
    }

    public void setOCRVersion(String ocrVersion) {
        this.ocrVersion = ocrVersion;
    }

    public String getNFCVersion() {
        return nfcVersion;
    }

    public void setNFCVersion(String nfcVersion) {
        this.nfcVersion = nfcVersion;
    }

    public OCRConfiguration getOCRConfiguration() {
        return ocrConfiguration;
    }

    public void setOCRConfiguration(OCRConfiguration ocrConfiguration) {
        this.ocrConfiguration = ocrConfiguration;
    }

    public MRTDConfiguration getMRTDConfiguration() {
        return mrtdConfiguration;
    }

    public void setMRTDConfiguration(MRTDConfiguration mrtdConfiguration) {
        this.mrtdConfiguration = mrtdConfiguration;
    }

    public MRTDConfigurationPreferences getMRTDConfigurationPreferences() {
        return mrtdConfigurationPreferences;
    }

    public void setMRTDConfigurationPreferences(MRTDConfigurationPreferences mrtdConfigurationPreferences) {
        this.mrtdConfigurationPreferences = mrtdConfigurationPreferences;
    }
}
