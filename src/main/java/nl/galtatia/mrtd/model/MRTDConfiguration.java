/*
 * Carries the settings for one chip read in nullable wrapper fields, so each can be true, false or
 * unset. createMRTDConfiguration builds an instance with only the document signer check switched
 * on. getAccessControlPriority derives which access control to try first from the PACE flag alone.
 * All other members just store and return values, and nothing validates ranges or combinations.
 */
package nl.galtatia.mrtd.model;

import java.util.List;

/**
 * How a chip read is configured: which access control and verification steps run, which files are
 * read and the NFC timing. Unset values are null.
 */
public class MRTDConfiguration {

    /**
     * File identifiers as 16-bit shorts. The setter stores the list reference as given, so later
     * changes by the caller show through the getter.
     */
    private List<Short> allowedFIDs;
    /**
     * Boolean wrappers let null mean unset. Callers must null-check or compare with Boolean.TRUE
     * before unboxing, because unboxing null throws NullPointerException.
     */
    private Boolean aaEnabled;
    private Boolean bacByDefaultEnabled;
    private Boolean debugModeEnabled;
    private Boolean extendedLengthAPDUEnabled;
    private Boolean dscsEnabled;
    private Boolean eaccaEnabled;
    private Boolean paceEnabled;
    /**
     * Stored as a type name string; nothing here checks that it names a real key store type.
     */
    private String cscaKeyStoreTypeName;
    private DocumentType documentType;
    /**
     * Sizes and timings are nullable Integers, and no unit or range is enforced here.
     */
    private Integer extendedLengthMaxBufferBlockSize;
    private Integer nfcReaderModePresenceCheckDelay;
    private Integer nfcMinimalIsoDepTimeout;

    /**
     * Which access control a read tries first.
     */
    public enum AccessControlPriority {
        /**
         * NFCAttempt uses this same enum to record the priority of each try.
         */
        BAC, PACE
    }

    /**
     * A configuration that verifies the document signer and its chain (against the read request's
     * CSCA stores); everything else is unset.
     */
    public static MRTDConfiguration createMRTDConfiguration() {
        // Every other field keeps its default: each Boolean, Integer, String and the list stays
        // null.
        MRTDConfiguration configuration = new MRTDConfiguration();
        configuration.dscsEnabled = true;
        return configuration;
    }

    /**
     * PACE goes first when it is enabled, BAC otherwise.
     */
    public AccessControlPriority getAccessControlPriority() {
        // Boolean.TRUE.equals treats null like false and never unboxes. So null gives BAC, false
        // gives BAC and only true gives PACE. bacByDefaultEnabled plays no part in this choice.
        return Boolean.TRUE.equals(paceEnabled) ? AccessControlPriority.PACE : AccessControlPriority.BAC;
    }

    public List<Short> getAllowedFIDs() {
        return allowedFIDs;
    }

    public void setAllowedFIDs(List<Short> allowedFIDs) {
        this.allowedFIDs = allowedFIDs;
    }

    public Boolean getAAEnabled() {
        return aaEnabled;
    }

    public void setAAEnabled(Boolean aaEnabled) {
        this.aaEnabled = aaEnabled;
    }

    public Boolean getBACByDefaultEnabled() {
        return bacByDefaultEnabled;
    }

    public void setBACByDefaultEnabled(Boolean bacByDefaultEnabled) {
        this.bacByDefaultEnabled = bacByDefaultEnabled;
    }

    public Boolean getDebugModeEnabled() {
        return debugModeEnabled;
    }

    public void setDebugModeEnabled(Boolean debugModeEnabled) {
        this.debugModeEnabled = debugModeEnabled;
    }

    public Boolean getExtendedLengthAPDUEnabled() {
        return extendedLengthAPDUEnabled;
    }

    public void setExtendedLengthAPDUEnabled(Boolean extendedLengthAPDUEnabled) {
        this.extendedLengthAPDUEnabled = extendedLengthAPDUEnabled;
    }

    public Boolean getDSCSEnabled() {
        return dscsEnabled;
    }

    public void setDSCSEnabled(Boolean dscsEnabled) {
        this.dscsEnabled = dscsEnabled;
    }

    public Boolean getEACCAEnabled() {
        return eaccaEnabled;
    }

    public void setEACCAEnabled(Boolean eaccaEnabled) {
        this.eaccaEnabled = eaccaEnabled;
    }

    public Boolean getPACEEnabled() {
        return paceEnabled;
    }

    public void setPACEEnabled(Boolean paceEnabled) {
        this.paceEnabled = paceEnabled;
    }

    public String getCSCAKeyStoreTypeName() {
        return cscaKeyStoreTypeName;
    }

    public void setCSCAKeyStoreTypeName(String cscaKeyStoreTypeName) {
        this.cscaKeyStoreTypeName = cscaKeyStoreTypeName;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public Integer getExtendedLengthMaxBufferBlockSize() {
        return extendedLengthMaxBufferBlockSize;
    }

    public void setExtendedLengthMaxBufferBlockSize(Integer extendedLengthMaxBufferBlockSize) {
        this.extendedLengthMaxBufferBlockSize = extendedLengthMaxBufferBlockSize;
    }

    public Integer getNFCReaderModePresenceCheckDelay() {
        return nfcReaderModePresenceCheckDelay;
    }

    public void setNFCReaderModePresenceCheckDelay(Integer nfcReaderModePresenceCheckDelay) {
        this.nfcReaderModePresenceCheckDelay = nfcReaderModePresenceCheckDelay;
    }

    public Integer getNFCMinimalIsoDepTimeout() {
        return nfcMinimalIsoDepTimeout;
    }

    public void setNFCMinimalIsoDepTimeout(Integer nfcMinimalIsoDepTimeout) {
        this.nfcMinimalIsoDepTimeout = nfcMinimalIsoDepTimeout;
    }
}
