/*
 * Mutable record of the device a session runs on, filled through its setters. Each field is a
 * String or a boxed type that starts null, so a getter returns null for any value never set.
 */
package nl.galtatia.mrtd.model;

/**
 * The device a session runs on.
 */
public class DeviceInfo {

    private String brand;
    private String manufacturer;
    private String model;
    private String osVersion;
    private String platform;
    /**
     * Boxed Boolean: null means not set and is distinct from false; unboxing it while null throws
     * NullPointerException.
     */
    private Boolean extendedLengthApduSupported;
    /**
     * Integer rather than int, so an unset length reads as null instead of zero.
     */
    private Integer maxTransceiveLength;

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOSVersion() {
        return osVersion;
    }

    public void setOSVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public Boolean getExtendedLengthApduSupported() {
        return extendedLengthApduSupported;
    }

    public void setExtendedLengthApduSupported(Boolean extendedLengthApduSupported) {
        this.extendedLengthApduSupported = extendedLengthApduSupported;
    }

    public Integer getMaxTransceiveLength() {
        return maxTransceiveLength;
    }

    public void setMaxTransceiveLength(Integer maxTransceiveLength) {
        this.maxTransceiveLength = maxTransceiveLength;
    }
}
