package nl.galtatia.docmetadata;

/**
 * What is known of one version of a document: where its chip is, whether it can be read, which
 * access control it does not manage (on any platform, and on Android) and whether it copes with
 * extended-length APDUs only after a fallback.
 */
public class DocumentVersion {

    private final ReadLocationInfo readLocation;
    private final SupportType chipSupport;
    private final AccessControlLimitationType accessControlLimitation;
    private final AccessControlLimitationType accessControlLimitationAndroid;
    private final boolean extendedLengthAPDUFallbackSupported;

    public DocumentVersion(ReadLocationInfo readLocation, SupportType chipSupport,
                           AccessControlLimitationType accessControlLimitation,
                           AccessControlLimitationType accessControlLimitationAndroid,
                           boolean extendedLengthAPDUFallbackSupported) {
        this.readLocation = readLocation;
        this.chipSupport = chipSupport;
        this.accessControlLimitation = accessControlLimitation;
        this.accessControlLimitationAndroid = accessControlLimitationAndroid;
        this.extendedLengthAPDUFallbackSupported = extendedLengthAPDUFallbackSupported;
    }

    public ReadLocationInfo getReadLocation() {
        return readLocation;
    }

    public SupportType getChipSupport() {
        return chipSupport;
    }

    public AccessControlLimitationType getAccessControlLimitation() {
        return accessControlLimitation;
    }

    public AccessControlLimitationType getAccessControlLimitationAndroid() {
        return accessControlLimitationAndroid;
    }

    public boolean isExtendedLengthAPDUFallbackSupported() {
        return extendedLengthAPDUFallbackSupported;
    }
}
