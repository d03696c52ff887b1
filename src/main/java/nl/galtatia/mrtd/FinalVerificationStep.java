package nl.galtatia.mrtd;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.smartcards.ResponseAPDU;

import nl.galtatia.mrtd.readermodel.AAConfig;
import nl.galtatia.mrtd.readermodel.ActiveAuthenticationResult;
import nl.galtatia.mrtd.readermodel.CAResult;
import nl.galtatia.mrtd.readermodel.DocumentType;
import nl.galtatia.mrtd.readermodel.VerificationStatus;

import org.jmrtd.lds.ActiveAuthenticationInfo;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.protocol.AAResult;
import org.jmrtd.protocol.EACCAAPDUSender;

/**
 * The last step of a read: verifies what was read and reports it through onVerificationStart and
 * onVerificationFinished. Passive authentication checks the data groups read against EF.SOd and,
 * when the verifier config asks for it, the document signer and its chain. Then, where the reader
 * and verifier configs allow and the document has the keys, active authentication (a challenge
 * signed with the DG15 key) and chip authentication (a session with the DG14 key, blinded when
 * the EAC-CA callbacks supply the parameters) run and are verified. Chip authentication runs last,
 * as it leaves the chip in a session the card service does not hold.
 */
class FinalVerificationStep implements ReadingStep {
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
            if (readerConfig.isAAEnabled() && verifierConfig.isAAEnabled() && context.verificationBuilder.getAA() == VerificationStatus.Verdict.PRESENT_NOT_CHECKED && !context.readerStatus.shouldStopReading()) {
                doActiveAuthentication(context);
            }
            // Left out when chip authentication already ran early or through PACE-CAM
            if (readerConfig.isEACCAEnabled() && !readerConfig.doEarlyEACCA() && verifierConfig.isEACCAEnabled()
                    && context.verificationBuilder.getEACCA() == VerificationStatus.Verdict.PRESENT_NOT_CHECKED && !context.readerStatus.shouldStopReading()) {
                doChipAuthentication(context);
            }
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
        SODFile sod = context.sodFile == null ? null : (SODFile) context.sodFile.getInterpretedObject();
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

    /**
     * Sends the configured challenge, or 8 random bytes, to be signed with the DG15 key (DG13 on a
     * driving licence), with the signature algorithm named in DG14 for an EC key.
     */
    private void doActiveAuthentication(ReadingContext context) {
        InterpretedBytes dg15 = (InterpretedBytes) context.fileCache.get(DocumentType.EU_EDL.equals(documentType) ? 13 : 15);
        if (dg15 == null || !(dg15.getInterpretedObject() instanceof DG15File)) {
            return;
        }
        PublicKey publicKey = ((DG15File) dg15.getInterpretedObject()).getPublicKey();
        String signatureAlgorithm = "SHA1WithRSA/ISO9796-2";
        if ("EC".equals(publicKey.getAlgorithm()) || "ECDSA".equals(publicKey.getAlgorithm())) {
            signatureAlgorithm = "SHA256withECDSA";
            for (SecurityInfo securityInfo : (List<SecurityInfo>) context.securityInfos) {
                if (securityInfo instanceof ActiveAuthenticationInfo) {
                    try {
                        signatureAlgorithm = ActiveAuthenticationInfo.lookupMnemonicByOID(((ActiveAuthenticationInfo) securityInfo).getSignatureAlgorithmOID());
                    } catch (Exception e) {
                        logger.log(Level.INFO, "Unknown active authentication signature algorithm", e);
                    }
                }
            }
        }
        // SHA256withECDSA names the digest SHA-256
        String digestAlgorithm = signatureAlgorithm.substring(0, signatureAlgorithm.toUpperCase().indexOf("WITH")).replaceFirst("^SHA", "SHA-");
        byte[] challenge = readerConfig.getAAChallenge();
        if (challenge == null) {
            challenge = new byte[8];
            random.nextBytes(challenge);
        }
        try {
            AAResult result = context.cardService.doAA(publicKey, digestAlgorithm, signatureAlgorithm, challenge);
            verifier.verifyAA(documentType, new ActiveAuthenticationResult(new AAConfig(publicKey, digestAlgorithm, signatureAlgorithm), result.getChallenge(), result.getResponse()), context.verificationBuilder);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception during active authentication", e);
            context.handleException(e, false);
            context.exceptionLogger.log(Level.WARNING, e);
            context.verificationBuilder.withAA(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, null);
        }
    }

    /**
     * Chip authentication with the DG14 key: sends an ephemeral public key and a READ BINARY of DG14
     * protected under the session it derives, and has the verifier check the chip's answer. The
     * EAC-CA callbacks may supply blinded parameters (whose private key stays with them); otherwise
     * the ephemeral key pair is made here.
     */
    private void doChipAuthentication(ReadingContext context) {
        InterpretedBytes dg14 = (InterpretedBytes) context.fileCache.get(14);
        if (dg14 == null) {
            return;
        }
        try {
            BlindedCAParameters parameters = eacCACallbacks == null ? null : eacCACallbacks.getCAChallenge(dg14.getRawBytes());
            PrivateKey ephemeralPrivateKey = null;
            if (parameters == null) {
                BlindedCAProtocol.CAParameters generated = BlindedCAProtocol.generateParameters((List<SecurityInfo>) context.securityInfos,
                        readerConfig.getEACCASymmetricCipherPreferredOrder(), readerConfig.getEACCAAgreementTypePreferredOrder());
                if (generated == null) {
                    context.verificationBuilder.withEACCA(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNSUPPORTED_KEY_TYPE_FAILURE, null);
                    return;
                }
                parameters = generated.getBlindedCAParameters();
                ephemeralPrivateKey = generated.getEphemeralPrivateKey();
            }
            ResponseAPDU response = new BlindedCAProtocol(context.cardService, new EACCAAPDUSender(context.cardService), context.cardService.getWrapper()).doBlindedCA(parameters);
            CAResult result = new CAResult(parameters.getKeyId(), parameters.getEphemeralPublicKey(), ephemeralPrivateKey, parameters.getOid(), response.getBytes());
            verifier.verifyEACCA(documentType, result, dg14.getRawBytes(), context.verificationBuilder);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception during chip authentication", e);
            context.handleException(e, false);
            context.exceptionLogger.log(Level.WARNING, e);
            context.verificationBuilder.withEACCA(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, null);
        }
    }
}
