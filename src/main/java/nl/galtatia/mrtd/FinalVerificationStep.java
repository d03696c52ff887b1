package nl.galtatia.mrtd;

import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.readermodel.DocumentType;

import org.jmrtd.lds.SODFile;

/**
 * The last step of a read: verifies what was read and reports it through onVerificationStart and
 * onVerificationFinished. Passive authentication checks the data groups read against EF.SOd and,
 * when the verifier config asks for it, the document signer and its chain.
 */
class FinalVerificationStep implements AccessControlPerformer {
    private static final Logger logger = Logger.getLogger("nl.galtatia");
    private final DocumentType documentType;
    private final ReaderConfig readerConfig;
    private final VerifierConfig verifierConfig;
    private final MRTDVerifier verifier;
    private final EACCACallbacks eacCACallbacks;
    private final FeatureDetector featureDetector;
    private final Random random;

    FinalVerificationStep(DocumentType documentType, ReaderConfig readerConfig, VerifierConfig verifierConfig, MRTDVerifier verifier, EACCACallbacks eacCACallbacks, FeatureDetector featureDetector, Random random) {
        this.documentType = documentType;
        this.readerConfig = readerConfig;
        this.verifierConfig = verifierConfig;
        this.verifier = verifier;
        this.eacCACallbacks = eacCACallbacks;
        this.featureDetector = featureDetector;
        this.random = random;
    }

    @Override
    public void read(ReadingContext context) {
        if (context.readerStatus.shouldStopReading()) {
            return;
        }
        context.statusStack.push(new ExtendedStatusBuilder());
        context.callback.onVerificationStart();
        try {
            verifyPassively(context);
        } catch (Exception e) {
            context.handleException(e, false);
            logger.log(Level.WARNING, "Unexpected exception during verification", e);
            context.exceptionLogger.log(Level.WARNING, e);
        } finally {
            // A failed verification does not fail the read
            if (context.readerStatus == ReaderStatus.FAILED_CAN_CONTINUE) {
                context.readerStatus = ReaderStatus.READING.withReason(ReaderStatus.ReasonCode.FINE);
            }
            ExtendedReaderStatus status = ((ExtendedStatusBuilder) context.statusStack.pop()).withReaderStatus(context.readerStatus).build();
            context.callback.onVerificationFinished(context.verificationBuilder.build(), status);
        }
    }

    private void verifyPassively(ReadingContext context) {
        SODFile sod = context.cardSecurityBytes == null ? null : (SODFile) context.cardSecurityBytes.getInterpretedObject();
        if (sod == null) {
            return;
        }
        Map<Integer, byte[]> dataGroups = new TreeMap<>();
        for (Object entry : context.fileCache.entrySet()) {
            Map.Entry<Integer, InterpretedBytes> dataGroup = (Map.Entry<Integer, InterpretedBytes>) entry;
            if (dataGroup.getValue().getRawBytes() != null) {
                dataGroups.put(dataGroup.getKey(), dataGroup.getValue().getRawBytes());
            }
        }
        verifier.verifyHT(dataGroups, sod, context.verificationBuilder);
        if (verifierConfig.isDSCSVerificationEnabled()) {
            verifier.verifyDS(sod, context.verificationBuilder);
            verifier.verifyCS(sod, context.verificationBuilder);
        }
    }
}
