/*
 * Groups status word counts by read phase: access control, LDS buffering, verification and
 * document. Each phase has its own collection of NFCCommunicationStatusCodeCount, which is null
 * until set. NFCPerformanceMetrics uses the same four phases.
 */
package nl.galtatia.mrtd.model;

import java.util.Collection;

/**
 * The status words the chip answered with, per phase of a read.
 */
public class NFCCommunicationStatusCodeCounts {

    /**
     * Nothing stops the same status word from appearing twice in one collection, so readers who
     * want a total per code must add the counts themselves.
     */
    private Collection<NFCCommunicationStatusCodeCount> accessControl;
    private Collection<NFCCommunicationStatusCodeCount> ldsBuffering;
    private Collection<NFCCommunicationStatusCodeCount> verification;
    private Collection<NFCCommunicationStatusCodeCount> document;

    public Collection<NFCCommunicationStatusCodeCount> getAccessControl() {
        return accessControl;
    }

    public void setAccessControl(Collection<NFCCommunicationStatusCodeCount> accessControl) {
        this.accessControl = accessControl;
    }

    public Collection<NFCCommunicationStatusCodeCount> getLdsBuffering() {
        return ldsBuffering;
    }

    public void setLdsBuffering(Collection<NFCCommunicationStatusCodeCount> ldsBuffering) {
        this.ldsBuffering = ldsBuffering;
    }

    public Collection<NFCCommunicationStatusCodeCount> getVerification() {
        return verification;
    }

    public void setVerification(Collection<NFCCommunicationStatusCodeCount> verification) {
        this.verification = verification;
    }

    public Collection<NFCCommunicationStatusCodeCount> getDocument() {
        return document;
    }

    public void setDocument(Collection<NFCCommunicationStatusCodeCount> document) {
        this.document = document;
    }
}
