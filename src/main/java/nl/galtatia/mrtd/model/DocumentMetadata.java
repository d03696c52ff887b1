/*
 * Mutable record of what the document metadata database holds on the document read, filled through
 * setters; every field starts null and stays null until set. Source tells which database supplied
 * the values.
 */
package nl.galtatia.mrtd.model;

/**
 * What the document metadata database says about the document read.
 */
public class DocumentMetadata {

    private AccessControlLimitation accessControlLimitation;
    /**
     * Boxed Boolean, so null (not set) is distinct from false.
     */
    private Boolean extendedLengthAPDUFallbackSupport;
    private NFCReadLocation nfcReadLocation;
    private NFCChipSupport nfcChipSupport;
    /**
     * Long rather than long, so a missing timestamp reads as null, not zero.
     */
    private Long creationTimestamp;
    /**
     * Null until set, which is distinct from either Source value.
     */
    private Source source;

    public AccessControlLimitation getAccessControlLimitation() {
        return accessControlLimitation;
    }

    public void setAccessControlLimitation(AccessControlLimitation accessControlLimitation) {
        this.accessControlLimitation = accessControlLimitation;
    }

    public Boolean getExtendedLengthAPDUFallbackSupport() {
        return extendedLengthAPDUFallbackSupport;
    }

    public void setExtendedLengthAPDUFallbackSupport(Boolean extendedLengthAPDUFallbackSupport) {
        this.extendedLengthAPDUFallbackSupport = extendedLengthAPDUFallbackSupport;
    }

    public NFCReadLocation getNfcReadLocation() {
        return nfcReadLocation;
    }

    public void setNfcReadLocation(NFCReadLocation nfcReadLocation) {
        this.nfcReadLocation = nfcReadLocation;
    }

    public NFCChipSupport getNfcChipSupport() {
        return nfcChipSupport;
    }

    public void setNfcChipSupport(NFCChipSupport nfcChipSupport) {
        this.nfcChipSupport = nfcChipSupport;
    }

    public Long getCreationTimestamp() {
        return creationTimestamp;
    }

    public void setCreationTimestamp(Long creationTimestamp) {
        this.creationTimestamp = creationTimestamp;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    /**
     * Where the metadata came from: the app's own database or the server.
     */
    public enum Source {
        /**
         * CLIENT is the app's own database, SERVER the server's.
         */
        CLIENT, SERVER
    }
}
