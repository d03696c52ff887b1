/*
 * Holds two nullable preferences for a chip read, one about extended length APDUs and one about
 * access control, with plain getters and setters. Lib keeps it beside MRTDConfiguration, and
 * nothing here keeps the two consistent.
 */
package nl.galtatia.mrtd.model;

/**
 * The chip read preferences the app asked for.
 */
public class MRTDConfigurationPreferences {

    private ExtendedLengthAPDUPreference extendedLengthAPDUPreference;
    private AccessControlPreference accessControlPreference;

    public ExtendedLengthAPDUPreference getExtendedLengthAPDUPreference() {
        return extendedLengthAPDUPreference;
    }

    public void setExtendedLengthAPDUPreference(ExtendedLengthAPDUPreference extendedLengthAPDUPreference) {
        this.extendedLengthAPDUPreference = extendedLengthAPDUPreference;
    }

    public AccessControlPreference getAccessControlPreference() {
        return accessControlPreference;
    }

    public void setAccessControlPreference(AccessControlPreference accessControlPreference) {
        this.accessControlPreference = accessControlPreference;
    }
}
