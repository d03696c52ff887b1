/*
 * Receives events while an MRTD is read. There is a start and finish pair for the whole document,
 * for access control, for the LDS, for each data group and for verification, and data-group
 * progress is reported in between. MRTDReader.read calls onDocumentStart before running its
 * reading steps. It calls onDocumentFinished from a finally block, so that call also follows a
 * step that threw.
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

public interface MRTDCallback {
    void onDocumentStart(DocumentType documentType);

    /**
     * The session argument is null while the final reader status is still READING; otherwise it
     * carries the reading context's options.
     */
    void onDocumentFinished(DocumentType documentType, Map<Integer, InterpretedBytes<Object>> fileCache, AccessControlStatus accessControlStatus, VerificationStatus verificationStatus, ExtendedReaderStatus readerStatus, Serializable session);

    void onAccessControlStart(AccessControlType accessControlType, KeySpec keySpec);

    void onAccessControlFinished(AccessControlType accessControlType, KeySpec keySpec, AccessControlStatus accessControlStatus, ExtendedReaderStatus readerStatus);

    void onLDSStart(List<Integer> possibleDgNumbers, Map<Integer, Integer> sizes, int ldsLength, byte[] comFileBytes, Object comFile, byte[] sodFileBytes, Object sodFile, AccessControlStatus accessControlStatus, VerificationStatus verificationStatus, ExtendedReaderStatus readerStatus);

    void onLDSFinished(Map<Integer, InterpretedBytes<Object>> fileCache, ExtendedReaderStatus readerStatus);

    void onDGStart(int dgNumber);

    /**
     * The parsed file and its raw bytes arrive here as separate arguments, while fileCache pairs
     * them as InterpretedBytes.
     */
    void onDGFinished(int dgNumber, Object dgFile, byte[] rawBytes, ExtendedReaderStatus readerStatus);

    void onDGProgress(int dgNumber, int percentage, int overallPercentage, int bytesDone, int bytesTotal);

    void onVerificationStart();

    void onVerificationFinished(VerificationStatus verificationStatus, ExtendedReaderStatus readerStatus);
}
