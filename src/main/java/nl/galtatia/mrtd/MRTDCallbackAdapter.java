/*
 * Implements every MRTDCallback method with an empty body, ignoring all arguments. A subclass then
 * overrides only the events it cares about. An instance of this class itself satisfies
 * MRTDReader.read's non-null callback check while discarding every event.
 */
package nl.galtatia.mrtd;

import java.io.Serializable;
import java.security.spec.KeySpec;
import java.util.List;
import java.util.Map;

import nl.galtatia.mrtd.readermodel.AccessControlStatus;
import nl.galtatia.mrtd.readermodel.AccessControlType;
import nl.galtatia.mrtd.readermodel.DocumentType;
import nl.galtatia.mrtd.readermodel.VerificationStatus;

public class MRTDCallbackAdapter implements MRTDCallback {
    @Override
    public void onDocumentStart(DocumentType documentType) {

    }

    /**
     * The last parameter receives the value the interface names session; an override must allow
     * for null when the read ended in READING.
     */
    @Override
    public void onDocumentFinished(DocumentType documentType, Map<Integer, InterpretedBytes<Object>> fileCache, AccessControlStatus accessControlStatus, VerificationStatus verificationStatus, ExtendedReaderStatus readerStatus, Serializable state) {

    }

    @Override
    public void onAccessControlStart(AccessControlType accessControlType, KeySpec keySpec) {

    }

    @Override
    public void onAccessControlFinished(AccessControlType accessControlType, KeySpec keySpec, AccessControlStatus accessControlStatus, ExtendedReaderStatus readerStatus) {

    }

    @Override
    public void onLDSStart(List<Integer> possibleDgNumbers, Map<Integer, Integer> sizes, int ldsLength, byte[] comFileBytes, Object comFile, byte[] sodFileBytes, Object sodFile, AccessControlStatus accessControlStatus, VerificationStatus verificationStatus, ExtendedReaderStatus readerStatus) {

    }

    /**
     * The fileCache map here has the same shape as the one later passed to onDocumentFinished.
     */
    @Override
    public void onLDSFinished(Map<Integer, InterpretedBytes<Object>> fileCache, ExtendedReaderStatus readerStatus) {

    }

    @Override
    public void onDGStart(int dgNumber) {

    }

    @Override
    public void onDGFinished(int dgNumber, Object dgFile, byte[] rawBytes, ExtendedReaderStatus readerStatus) {

    }

    /**
     * An override here may run many times for a single data group, so heavy work in it slows down
     * the reading.
     */
    @Override
    public void onDGProgress(int dgNumber, int percentage, int overallPercentage, int bytesDone, int bytesTotal) {

    }

    @Override
    public void onVerificationStart() {

    }

    @Override
    public void onVerificationFinished(VerificationStatus verificationStatus, ExtendedReaderStatus readerStatus) {

    }
}
