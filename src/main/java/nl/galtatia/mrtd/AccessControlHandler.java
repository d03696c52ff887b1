/*
 * Runs the access-control phase of reading a travel document chip. It looks up PACE parameters in
 * EF.CardAccess and tries PACE if it is present and enabled. It then selects the applet and, when
 * needed, runs BAC; if primary-access-control fallback is on and PACE was present but not yet
 * tried, it attempts PACE after BAC fails. Each of these attempts pushes a fresh
 * ExtendedStatusBuilder onto the context's status stack and pops it in a finally block, between
 * onAccessControlStart and onAccessControlFinished callbacks. Outcomes are recorded in the shared
 * AccessControlStatusBuilder, and failures are escalated through ctx.readerStatus, which every
 * later check consults through shouldStopReading.
 */
package nl.galtatia.mrtd;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.smartcards.CardServiceException;

import nl.galtatia.euedl.service.BAPKeySpec;
import nl.galtatia.mrtd.readermodel.AccessControlStatus;
import nl.galtatia.mrtd.readermodel.AccessControlType;

import org.jmrtd.AbstractMRTDCardService;
import org.jmrtd.AccessKeySpec;
import org.jmrtd.BACKeySpec;
import org.jmrtd.CardServiceProtocolException;
import org.jmrtd.PACEKeySpec;
import org.jmrtd.PassportService;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.PACECAMResult;
import org.jmrtd.protocol.PACEResult;

/**
 * A ReadingStep bound to one access key, one configuration and one verifier; the instance
 * synchronizes on itself only around the EF.CardAccess lookup.
 */
class AccessControlHandler implements ReadingStep {
    private final static Logger logger = Logger.getLogger("nl.galtatia");
    private final ReaderConfig readerConfig;
    private final AccessKeySpec accessKeySpec;
    private final MRTDVerifier verifier;

    AccessControlHandler(ReaderConfig readerConfig, AccessKeySpec accessKeySpec,
                         MRTDVerifier verifier) {
        this.readerConfig = readerConfig;
        this.accessKeySpec = accessKeySpec;
        this.verifier = verifier;
    }

    @Override
    public void read(ReadingContext ctx) throws CardServiceException {
        // The key is recorded before any attempt, so every status built for a callback carries it,
        // even when nothing else runs.
        ctx.accessControlBuilder.withAccessKey(accessKeySpec);
        boolean secureMessagingEstablished = runAccessControl(ctx, accessKeySpec,
                readerConfig, ctx.accessControlBuilder, ctx.verificationBuilder);
        // runAccessControl returns true as soon as a PACE or BAC attempt was started, so this
        // start/finish pair with UNKNOWN type fires only when an interruption prevented both
        // attempts.
        if (ctx.readerStatus.shouldStopReading() && !secureMessagingEstablished) {
            // Reading stopped before any access control ran; still report it to the callback
            ctx.callback.onAccessControlStart(AccessControlType.UNKNOWN, accessKeySpec);
            ctx.callback.onAccessControlFinished(AccessControlType.UNKNOWN, accessKeySpec,
                    ctx.accessControlBuilder.build(),
                    new ExtendedStatusBuilder().withReaderStatus(ctx.readerStatus).build());
        }
    }

    /**
     * Returns whether secure messaging was attempted, not whether it succeeded: the flag is set
     * before PACE or BAC runs and is never cleared. The order is PACE, applet selection, BAC, then
     * fallback PACE, and each stage checks shouldStopReading so that a fatal status from an
     * earlier stage ends the sequence.
     */
    private boolean runAccessControl(ReadingContext ctx, AccessKeySpec accessKey,
                                     ReaderConfig readerConfig, AccessControlStatusBuilder accessControlBuilder,
                                     VerificationStatusBuilder verificationBuilder)
            throws CardServiceException {
        final AbstractMRTDCardService cardService = ctx.cardService;
        // The service is opened only when it is closed, so a connection that an earlier step
        // already opened is reused.
        if (!cardService.isOpen()) {
            cardService.open();
        }

        PACEInfo paceInfo;
        synchronized (this) {
            paceInfo = findPaceInfo(ctx,
                    readerConfig.getPACEMappingPreferredOrder(),
                    readerConfig.getPACEAgreementTypePreferredOrder());
        }

        boolean secureMessaingActiviated = false;
        // Setting an initial PACE verdict here gives later checks a defined starting value:
        // NOT_PRESENT when EF.CardAccess yields no usable PACEInfo, otherwise
        // PRESENT_NOT_PERFORMED.
        if (paceInfo == null) {
            accessControlBuilder.withPACE(AccessControlStatus.Verdict.NOT_PRESENT,
                    AccessControlStatus.ReasonCode.NOT_SUPPORTED, accessKey,
                    null, null);
        } else {
            accessControlBuilder.withPACE(AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED,
                    AccessControlStatus.ReasonCode.PRESENCE_DETECTED, accessKey,
                    paceInfo, null);
        }

        // The first PACE attempt needs both a present PACEInfo and PACE enabled in the
        // configuration; any attempt changes the verdict away from PRESENT_NOT_PERFORMED.
        if (accessControlBuilder.isPACEPresent() && readerConfig.isPACEEnabled()) {
            secureMessaingActiviated = true; // assume secure messaging activation

            // Pushes and pops must stay paired; the finally block below pops this builder, and an
            // unbalanced stack would hand a later attempt the wrong builder.
            ctx.statusStack.push(new ExtendedStatusBuilder());
            ctx.callback.onAccessControlStart(AccessControlType.PACE, accessKey);

            try {
                PACEResult paceResult = doPace(
                        ctx, readerConfig, paceInfo, accessKey, accessControlBuilder);

                // doPace returns null both after a failure, which sets PRESENT_FAILED, and when it
                // is skipped because of an interruption, which records nothing. Only the skipped
                // case reaches the else branch, which marks PACE as failed so the verdict is never
                // left at PRESENT_NOT_PERFORMED.
                if (AccessControlStatus.Verdict.PRESENT_FAILED.equals(accessControlBuilder.getPACE())
                        || paceResult != null) {
                    if (paceResult != null &&
                            PACEInfo.MappingType.CAM.equals(paceResult.getMappingType())) {
                        try {
                            final InterpretedBytes<CardSecurityFile> cardSecurityFile =
                                    CardServiceUtil.getCardSecurityFile(cardService,
                                            ctx.readerStatus);
                            if (cardSecurityFile != null) {
                                verifier.verifyPACECAM(cardSecurityFile.getInterpretedObject(),
                                        (PACECAMResult) paceResult,
                                        verificationBuilder);
                            }

                        } catch (Exception e) {
                            logger.log(Level.WARNING, "Failed to verify PACE-CAM, ignoring for now", e);
                        }
                    }
                } else {
                    accessControlBuilder.withPACE(AccessControlStatus.Verdict.PRESENT_FAILED,
                            AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE,
                            accessKey, paceInfo, null);
                }
            } catch (Exception e) {
                // Anything that escapes the attempt is recorded as PRESENT_FAILED with
                // UNEXPECTED_EXCEPTION_FAILURE, and handleException (without cause checking)
                // advances the reader status.
                logger.log(Level.INFO, "PACE failed", e);
                accessControlBuilder.withPACE(AccessControlStatus.Verdict.PRESENT_FAILED,
                        AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE,
                        accessKey, paceInfo, null);
                ctx.handleException(e, false);
            } finally {
                // Runs even on exception, so the pushed builder is always popped and the finished
                // callback always gets the reader status as it is at that moment.
                final ExtendedReaderStatus status =
                        ((ExtendedStatusBuilder) ctx.statusStack.pop()).withReaderStatus(ctx.readerStatus).build();
                ctx.callback.onAccessControlFinished(AccessControlType.PACE, accessKey,
                        accessControlBuilder.build(), status);
            }
        }

        try {
            // An interruption here skips applet selection, BAC and the fallback, and returns
            // whatever the PACE stage set.
            if (ctx.readerStatus.shouldStopReading()) {
                logger.info("Not selecting applet, interrupted");
                return secureMessaingActiviated;
            }

            // The argument tells the card service whether the applet is selected under the secure
            // messaging that PACE established.
            cardService.sendSelectApplet(accessControlBuilder.isPACESucceeded());
        } catch (Exception e) {
            ctx.handleException(e, false);
            // When handleException has already made the status fatal, for example TAG_LOST after a
            // lost connection, that reason is kept; otherwise selection failure becomes fatal with
            // COULD_NOT_SELECT_AID.
            if (ctx.readerStatus != ReaderStatus.FAILED_FATAL) {
                ctx.readerStatus = ReaderStatus.FAILED_FATAL.withReason(ReaderStatus.ReasonCode.COULD_NOT_SELECT_AID);
                logger.log(Level.WARNING, "Could not select applet", e);
                ctx.exceptionLogger.log(Level.WARNING, e);
            }
        }

        // shouldPerformBac also records a BAC verdict and can set a fatal status, so it sits last
        // in the condition and is evaluated only when PACE is absent or did not succeed.
        if ((!accessControlBuilder.isPACEPresent() || !accessControlBuilder.isPACESucceeded()) &&
                shouldPerformBac(ctx, accessKey, readerConfig, accessControlBuilder)) {
            secureMessaingActiviated = true; // assume secure messaging activation

            ctx.statusStack.push(new ExtendedStatusBuilder());
            ctx.callback.onAccessControlStart(AccessControlType.BAC, accessKey);
            try {
                doBac(ctx, accessKey, accessControlBuilder);
            } finally {
                if (ctx.readerStatus == ReaderStatus.FAILED_CAN_CONTINUE) {
                    // A recoverable failure from the access attempt is reset to normal reading
                    ctx.readerStatus = ReaderStatus.READING.withReason(ReaderStatus.ReasonCode.FINE);
                }
                // For example, if BAC fails and PACE is absent, the status becomes fatal. If BAC
                // fails while PACE is present but not performed and fallback is enabled, the
                // status stays non-fatal, so the fallback PACE below can still run.
                if (!ReaderStatus.FAILED_FATAL.equals(ctx.readerStatus)
                        && !accessControlBuilder.isBACSucceeded()
                        && (AccessControlStatus.Verdict.PRESENT_FAILED.equals(accessControlBuilder.getPACE())
                            || !accessControlBuilder.isPACEPresent()
                            || !readerConfig.isPrimaryAccessControlFallbackEnabled())) {
                    // BAC failed, and there is no mitigating status
                    ctx.readerStatus = ReaderStatus.FAILED_FATAL.withReason(ReaderStatus.ReasonCode.ACCESS_DENIED);
                }
                final ExtendedReaderStatus status =
                        ((ExtendedStatusBuilder) ctx.statusStack.pop()).withReaderStatus(ctx.readerStatus).build();
                ctx.callback.onAccessControlFinished(AccessControlType.BAC, accessKey,
                        accessControlBuilder.build(), status);
            }
        }

        // Stops here when BAC, applet selection or an earlier stage left a status that ends
        // reading.
        if (ctx.readerStatus.shouldStopReading()) {
            return secureMessaingActiviated;
        }

        // PACE is still PRESENT_NOT_PERFORMED only when it was present but disabled in the
        // configuration, so this fallback is the first PACE attempt on the chip.
        if (!accessControlBuilder.isBACSucceeded() && readerConfig.isPrimaryAccessControlFallbackEnabled() &&
                AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED.equals(accessControlBuilder.getPACE())) {

            ctx.statusStack.push(new ExtendedStatusBuilder());
            ctx.callback.onAccessControlStart(AccessControlType.PACE, accessKey);

            try {
                // The master file is selected again before PACE because the applet was selected
                // for BAC; the applet is selected again afterwards with secure messaging.
                cardService.sendSelectMF();

                PACEResult paceResult = doPace(ctx,
                        readerConfig, paceInfo, accessKey, accessControlBuilder);

                // A null result with no failed verdict means doPace skipped the attempt on
                // interruption; this stage treats that as a fatal access denial.
                if (!AccessControlStatus.Verdict.PRESENT_FAILED.equals(accessControlBuilder.getPACE()) && paceResult == null) {
                    accessControlBuilder.withPACE(AccessControlStatus.Verdict.PRESENT_FAILED,
                            AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE,
                            accessKey, paceInfo, null);
                    if (!ReaderStatus.FAILED_FATAL.equals(ctx.readerStatus)) {
                        ctx.readerStatus = ReaderStatus.FAILED_FATAL.withReason(ReaderStatus.ReasonCode.ACCESS_DENIED);
                    }
                }
                // A successful fallback overwrites the earlier BAC failure with
                // NOT_PRESENT/NOT_SUPPORTED, so the final status does not report a failed BAC.
                if (AccessControlStatus.Verdict.PRESENT_SUCCEEDED.equals(accessControlBuilder.getPACE())) {
                    accessControlBuilder.withBAC(AccessControlStatus.Verdict.NOT_PRESENT,
                            AccessControlStatus.ReasonCode.NOT_SUPPORTED,
                            accessKey, null);
                }

                cardService.sendSelectApplet(true);
            } catch (Exception e) {
                logger.log(Level.INFO, "PACE failed in fallback to BAC", e);
                accessControlBuilder.withPACE(AccessControlStatus.Verdict.PRESENT_FAILED,
                        AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE,
                        accessKey, paceInfo, null);
                if (!ReaderStatus.FAILED_FATAL.equals(ctx.readerStatus)) {
                    ctx.readerStatus = ReaderStatus.FAILED_FATAL.withReason(ReaderStatus.ReasonCode.ACCESS_DENIED);
                }
            } finally {
                // With both BAC and PACE failed, any non-fatal status left here, such as
                // FAILED_CAN_CONTINUE from doPace when BAC is enabled, is raised to fatal
                // ACCESS_DENIED.
                if (!ReaderStatus.FAILED_FATAL.equals(ctx.readerStatus)
                        && AccessControlStatus.Verdict.PRESENT_FAILED.equals(accessControlBuilder.getBAC())
                        && AccessControlStatus.Verdict.PRESENT_FAILED.equals(accessControlBuilder.getPACE())) {
                    ctx.readerStatus = ReaderStatus.FAILED_FATAL.withReason(ReaderStatus.ReasonCode.ACCESS_DENIED);
                }
                final ExtendedReaderStatus status =
                        ((ExtendedStatusBuilder) ctx.statusStack.pop()).withReaderStatus(ctx.readerStatus).build();
                ctx.callback.onAccessControlFinished(AccessControlType.PACE, accessKey,
                        accessControlBuilder.build(), status);
            }
        }

        return secureMessaingActiviated;
    }

    /**
     * Returns null when reading is interrupted, when EF.CardAccess is missing or cannot be
     * interpreted, or when anything throws. The caller treats null as PACE not present; otherwise
     * the PACEInfo is chosen by the configured mapping and agreement-type preference order.
     */
    private PACEInfo findPaceInfo(ReadingContext ctx, ReaderConfig.PACEMappingPreferredOrder mappingPreferredOrder,
                                  ReaderConfig.AgreementTypePreferredOrder agreementTypePreferredOrder) {
        PACEInfo paceInfo;
        if (ctx.readerStatus.shouldStopReading()) {
            logger.info("Not checking for PACE support, interrupted.");
            return null;
        }
        try {
            final InterpretedBytes<CardAccessFile> cardAccessFile =
                    CardServiceUtil.getCardAccessFile(ctx.cardService, ctx.readerStatus);
            if (cardAccessFile == null) {
                return null;
            }
            CardAccessFile cardAccess = cardAccessFile.getInterpretedObject();
            if (cardAccess == null) {
                return null;
            }
            paceInfo = SecurityInfoUtil.getPreferredPACEInfo(cardAccess.getSecurityInfos(),
                    mappingPreferredOrder,
                    agreementTypePreferredOrder);
        } catch (Exception e) {
            logger.log(Level.FINE, "Failed checking PACE support, probaby there is no EF.CardAccess file", e);
            paceInfo = null;
        }
        return paceInfo;
    }

    /**
     * Returns the PACE result only on success, after recording PRESENT_SUCCEEDED. It returns null
     * without recording anything when interrupted, and null after recording PRESENT_FAILED when
     * the card service throws.
     */
    private PACEResult doPace(ReadingContext ctx, ReaderConfig readerConfig, PACEInfo paceInfo,
                              AccessKeySpec accessKey, AccessControlStatusBuilder accessControlBuilder) {
        PACEResult paceResult = null;

        if (ctx.readerStatus.shouldStopReading()) {
            logger.info("Not performing PACE, interrupted");
            return null;
        }

        try {
            paceResult = ctx.cardService.doPACE(
                    accessKey,
                    paceInfo.getObjectIdentifier(),
                    PACEInfo.toParameterSpec(paceInfo.getParameterId()),
                    null);
            accessControlBuilder.withPACE(AccessControlStatus.Verdict.PRESENT_SUCCEEDED,
                    AccessControlStatus.ReasonCode.SUCCEEDED, accessKey, paceInfo, paceResult);
            return paceResult;
        } catch (Exception e) {
            // handleException decides which kind of failure this is. If the status now says to
            // stop, for example after a lost connection, the failure is unexpected and fatal;
            // otherwise it is treated as wrong credentials.
            ctx.handleException(e, false);
            if (ctx.readerStatus.shouldStopReading()) {
                logger.log(Level.WARNING, "PACE failed with unexpected exception", e);
                ctx.exceptionLogger.log(Level.WARNING, e);
                accessControlBuilder.withPACE(AccessControlStatus.Verdict.PRESENT_FAILED,
                        AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, accessKey,
                        paceInfo, null);

                if (!ReaderStatus.FAILED_FATAL.equals(ctx.readerStatus)) {
                    ctx.readerStatus = ReaderStatus.FAILED_FATAL.withReason(ReaderStatus.ReasonCode.ACCESS_DENIED);
                }
            } else {
                logger.log(Level.INFO, "PACE failed with access denied exception", e);
                ctx.exceptionLogger.log(Level.FINE, e);
                accessControlBuilder.withPACE(AccessControlStatus.Verdict.PRESENT_FAILED,
                        AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS, accessKey,
                        paceInfo, null);
                // With BAC enabled, the failure is only FAILED_CAN_CONTINUE, so BAC can still be
                // tried; the BAC stage resets that status to READING/FINE.
                if (readerConfig.isBACEnabled()) {
                    ctx.readerStatus = ReaderStatus.FAILED_CAN_CONTINUE.withReason(ReaderStatus.ReasonCode.ACCESS_DENIED);
                } else {
                    ctx.readerStatus = ReaderStatus.FAILED_FATAL.withReason(ReaderStatus.ReasonCode.ACCESS_DENIED);
                }
            }
        }
        return null;
    }

    /**
     * Returns true only when BAC is enabled, PACE has not succeeded, and PACE is disabled or
     * fallback is on. The key must also not be a PACE key with a non-MRZ key reference, and either
     * BAC-by-default is set or reading EF.COM fails. When PACE is enabled and fallback is off, it
     * returns false without recording a BAC verdict.
     */
    private boolean shouldPerformBac(ReadingContext ctx, AccessKeySpec accessKey, ReaderConfig readerConfig, AccessControlStatusBuilder accessControlBuilder) {
        if (!readerConfig.isBACEnabled()) {
            accessControlBuilder.withBAC(AccessControlStatus.Verdict.UNKNOWN,
                    AccessControlStatus.ReasonCode.USING_ALTERNATIVE_CONTROL,
                    accessKey, null);
        } else if (accessControlBuilder.isPACESucceeded()) {
            accessControlBuilder.withBAC(AccessControlStatus.Verdict.UNKNOWN,
                    AccessControlStatus.ReasonCode.USING_ALTERNATIVE_CONTROL,
                    accessKey, null);
        } else if (!readerConfig.isPACEEnabled() || readerConfig.isPrimaryAccessControlFallbackEnabled()) {
            // Only an MRZ-based key (key reference 1) can be used for BAC
            if (accessKey instanceof PACEKeySpec && ((PACEKeySpec) accessKey).getKeyReference() != PassportService.MRZ_PACE_KEY_REFERENCE) {
                // Without PACE, or with PACE already failed, no access control is left for this key
                if (!accessControlBuilder.isPACEPresent() || AccessControlStatus.Verdict.PRESENT_FAILED.equals(accessControlBuilder.getPACE())) {
                    // For example, a PACE key with a non-MRZ key reference on a chip without PACE
                    // cannot be used for BAC, so reading ends with fatal ACCESS_DENIED.
                    ctx.readerStatus = ReaderStatus.FAILED_FATAL.withReason(ReaderStatus.ReasonCode.ACCESS_DENIED);
                }
                return false;
            }

            // BAC-by-default skips the EF.COM probe and leaves the BAC verdict unchanged.
            if (readerConfig.isBACByDefaultEnabled()) {
                return true;
            }

            final AbstractMRTDCardService cardService = ctx.cardService;
            try {
                // Using EF.COM as an indicator for whether we're in READING state or BAC pre-state.
                cardService.getInputStream(PassportService.EF_COM,
                        PassportService.DEFAULT_MAX_BLOCKSIZE).read();
                // A readable EF.COM means the chip answers without BAC, so BAC is recorded as not
                // present and skipped.
                accessControlBuilder.withBAC(AccessControlStatus.Verdict.NOT_PRESENT,
                        AccessControlStatus.ReasonCode.NOT_SUPPORTED, accessKey, null);
                return false;
            } catch (Exception e) {
                logger.log(Level.FINE, "Attempt to read EF.COM before BAC failed with (expected) exception", e);
                // handleException may leave FAILED_CAN_CONTINUE here; the BAC stage's finally
                // block resets it after the attempt.
                ctx.handleException(e, false);
                accessControlBuilder.withBAC(AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED,
                        AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS,
                        accessKey, null);
                return true;
            }
        }
        return false;
    }


    /**
     * Accepts only BAC or BAP key specs; any other key type throws IllegalArgumentException out of
     * runAccessControl, after the caller's finally block has popped the status builder.
     */
    private void doBac(ReadingContext ctx, AccessKeySpec accessKey,
                       AccessControlStatusBuilder accessControlBuilder) {
        if (!(accessKey instanceof BACKeySpec || accessKey instanceof BAPKeySpec)) {
            throw new IllegalArgumentException("Unsupported key, was expecting BAC or BAP key spec");
        }

        if (ctx.readerStatus.shouldStopReading()) {
            logger.info("Not performing BAC or BAP, interrupted");
            return;
        }

        try {
            // On success, the BAC result is recorded together with the key.
            BACResult bacResult = ctx.cardService.doBAC(accessKey);
            accessControlBuilder.withBAC(AccessControlStatus.Verdict.PRESENT_SUCCEEDED,
                    AccessControlStatus.ReasonCode.SUCCEEDED,
                    accessKey, bacResult);
        } catch (Exception e) {
            ctx.handleException(e, false);
            // A failure that leaves the status saying to stop, such as a lost connection, is
            // recorded as unexpected and made fatal with TAG_LOST.
            if (ctx.readerStatus.shouldStopReading()) {
                logger.log(Level.WARNING, "BAC failed with unexpected exception", e);
                ctx.exceptionLogger.log(Level.WARNING, e);
                accessControlBuilder.withBAC(AccessControlStatus.Verdict.PRESENT_FAILED,
                        AccessControlStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, accessKey, null);
                ctx.readerStatus = ReaderStatus.FAILED_FATAL.withReason(ReaderStatus.ReasonCode.TAG_LOST);
            } else {
                logger.log(Level.INFO, "BAC failed with exception", e);
                ctx.exceptionLogger.log(Level.FINE, e);
                // A protocol failure at step 1 is recorded as NOT_SUPPORTED rather than as
                // insufficient credentials; every other BAC failure counts as a credential
                // problem.
                if (e instanceof CardServiceProtocolException && ((CardServiceProtocolException) e).getStep() == 1) {
                    accessControlBuilder.withBAC(AccessControlStatus.Verdict.PRESENT_FAILED,
                            AccessControlStatus.ReasonCode.NOT_SUPPORTED, accessKey, null);
                } else {
                    accessControlBuilder.withBAC(AccessControlStatus.Verdict.PRESENT_FAILED,
                            AccessControlStatus.ReasonCode.INSUFFICIENT_CREDENTIALS,
                            accessKey, null);
                }
            }
        }
    }
}
