/*
 * Records one try at a chip read: which access control came first, whether extended length was on,
 * and a timestamp. All three are nullable and set through plain setters.
 */
package nl.galtatia.mrtd.model;

/**
 * One try at reading the chip.
 */
public class NFCAttempt {

    /**
     * Shares the enum from MRTDConfiguration, so the value from getAccessControlPriority can be
     * stored as is.
     */
    private MRTDConfiguration.AccessControlPriority accessControlPriority;
    private Boolean extendedLengthEnabled;
    private Long timestamp;

    public MRTDConfiguration.AccessControlPriority getAccessControlPriority() {
        return accessControlPriority;
    }

    public void setAccessControlPriority(MRTDConfiguration.AccessControlPriority accessControlPriority) {
        this.accessControlPriority = accessControlPriority;
    }

    public Boolean getExtendedLengthEnabled() {
        return extendedLengthEnabled;
    }

    public void setExtendedLengthEnabled(Boolean extendedLengthEnabled) {
        this.extendedLengthEnabled = extendedLengthEnabled;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
