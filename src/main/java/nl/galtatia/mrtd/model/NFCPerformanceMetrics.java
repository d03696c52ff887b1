/*
 * Holds one NFCPerformanceMetric for each phase of a chip read (access control, LDS buffering,
 * verification and document), the same phases NFCCommunicationStatusCodeCounts uses. Each slot
 * stays null until set, so a phase with no metric shows up as null and must be checked before use.
 */
package nl.galtatia.mrtd.model;

/**
 * Performance of each phase of a chip read.
 */
public class NFCPerformanceMetrics {

    private NFCPerformanceMetric accessControl;
    private NFCPerformanceMetric ldsBuffering;
    private NFCPerformanceMetric verification;
    private NFCPerformanceMetric document;

    public NFCPerformanceMetric getAccessControl() {
        return accessControl;
    }

    public void setAccessControl(NFCPerformanceMetric accessControl) {
        this.accessControl = accessControl;
    }

    public NFCPerformanceMetric getLdsBuffering() {
        return ldsBuffering;
    }

    public void setLdsBuffering(NFCPerformanceMetric ldsBuffering) {
        this.ldsBuffering = ldsBuffering;
    }

    public NFCPerformanceMetric getVerification() {
        return verification;
    }

    public void setVerification(NFCPerformanceMetric verification) {
        this.verification = verification;
    }

    public NFCPerformanceMetric getDocument() {
        return document;
    }

    public void setDocument(NFCPerformanceMetric document) {
        this.document = document;
    }
}
