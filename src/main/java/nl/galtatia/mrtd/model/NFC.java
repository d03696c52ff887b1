/*
 * Records one session's NFC phase in nullable fields: find and read times, the NFC types seen, tag
 * lost and found timestamps, tag technology names, whether the extended length fallback happened,
 * per-phase metrics, status word counts and the attempts. Each setter stores the given object
 * directly, so collections passed in stay shared with the caller.
 */
package nl.galtatia.mrtd.model;

import java.util.Collection;
import java.util.List;

/**
 * Timing and radio details of the NFC part of a session.
 */
public class NFC {

    /**
     * Long wrappers, so null means not recorded; no unit is fixed here.
     */
    private Long findTime;
    private Long readTime;
    private NFCPerformanceMetrics nfcPerformanceMetrics;
    /**
     * Type A and type B are separate flags, so both, one or neither may be true, and null means
     * unknown.
     */
    private Boolean nfcTypeA;
    private Boolean nfcTypeB;
    /**
     * Lost and found timestamps live in two collections that nothing pairs up. A plain Collection
     * keeps order only if the caller passes an ordered one.
     */
    private Collection<Long> tagLostTimestamps;
    private Collection<Long> tagFoundTimestamps;
    private Collection<String> tagTechnology;
    private Boolean extendedLengthFallbackTriggered;
    private NFCCommunicationStatusCodeCounts nfcCommunicationStatusCodeCounts;
    /**
     * Each NFCAttempt holds the priority, extended length flag and timestamp of one try, in
     * whatever order the caller built the list.
     */
    private List<NFCAttempt> attempts;

    public Long getFindTime() {
        return findTime;
    }

    public void setFindTime(Long findTime) {
        this.findTime = findTime;
    }

    public Long getReadTime() {
        return readTime;
    }

    public void setReadTime(Long readTime) {
        this.readTime = readTime;
    }

    public NFCPerformanceMetrics getNfcPerformanceMetrics() {
        return nfcPerformanceMetrics;
    }

    public void setNfcPerformanceMetrics(NFCPerformanceMetrics nfcPerformanceMetrics) {
        this.nfcPerformanceMetrics = nfcPerformanceMetrics;
    }

    public Boolean getNFCTypeA() {
        return nfcTypeA;
    }

    public void setNFCTypeA(Boolean nfcTypeA) {
        this.nfcTypeA = nfcTypeA;
    }

    public Boolean getNFCTypeB() {
        return nfcTypeB;
    }

    public void setNFCTypeB(Boolean nfcTypeB) {
        this.nfcTypeB = nfcTypeB;
    }

    public Collection<Long> getTagLostTimestamps() {
        return tagLostTimestamps;
    }

    public void setTagLostTimestamps(Collection<Long> tagLostTimestamps) {
        this.tagLostTimestamps = tagLostTimestamps;
    }

    public Collection<Long> getTagFoundTimestamps() {
        return tagFoundTimestamps;
    }

    public void setTagFoundTimestamps(Collection<Long> tagFoundTimestamps) {
        this.tagFoundTimestamps = tagFoundTimestamps;
    }

    public Collection<String> getTagTechnology() {
        return tagTechnology;
    }

    public void setTagTechnology(Collection<String> tagTechnology) {
        this.tagTechnology = tagTechnology;
    }

    /**
     * Despite the "is" prefix this returns a nullable Boolean, and unboxing a null result throws.
     */
    public Boolean isExtendedLengthFallbackTriggered() {
        return extendedLengthFallbackTriggered;
    }

    public void setExtendedLengthFallbackTriggered(Boolean extendedLengthFallbackTriggered) {
        this.extendedLengthFallbackTriggered = extendedLengthFallbackTriggered;
    }

    public NFCCommunicationStatusCodeCounts getNfcCommunicationStatusCodeCounts() {
        return nfcCommunicationStatusCodeCounts;
    }

    public void setNfcCommunicationStatusCodeCounts(NFCCommunicationStatusCodeCounts nfcCommunicationStatusCodeCounts) {
        this.nfcCommunicationStatusCodeCounts = nfcCommunicationStatusCodeCounts;
    }

    public List<NFCAttempt> getAttempts() {
        return attempts;
    }

    public void setAttempts(List<NFCAttempt> attempts) {
        this.attempts = attempts;
    }
}
