/*
 * Holds the mutable state that reading steps share for one chip session: the access and
 * verification status builders, the current ReaderStatus, cached files and data-group lists, and
 * the card service, callback, exception logger and serializable Session options. handleException
 * is the shared path that steps use to advance readerStatus after a failure. It escalates to fatal
 * TAG_LOST when the card service reports a lost connection or, when requested, when the
 * exception's cause chain contains a security-status error.
 */
package nl.galtatia.mrtd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.ISO7816;

import org.jmrtd.AbstractMRTDCardService;
import org.jmrtd.AccessKeySpec;

/**
 * Reading context
 */
class ReadingContext {

    final AccessControlStatusBuilder accessControlBuilder = new AccessControlStatusBuilder();
    VerificationStatusBuilder verificationBuilder = new VerificationStatusBuilder();
    /**
     * Starts as READING/FINE; steps replace this value rather than mutating it, and
     * shouldStopReading on it gates further work.
     */
    ReaderStatus readerStatus = ReaderStatus.READING.withReason(ReaderStatus.ReasonCode.FINE);
    List sodDataGroups = new ArrayList();
    List comDataGroups = new ArrayList(16);
    List securityInfos = new ArrayList();
    Map fileCache = new HashMap();
    InterpretedBytes comFile;
    InterpretedBytes sodFile;
    List dataGroups;
    List readableDataGroups;
    List protectedDataGroups;

    /**
     * A stack of ExtendedStatusBuilder objects; each access-control attempt pushes one and pops it
     * when it finishes.
     */
    final Stack statusStack;
    final AbstractMRTDCardService cardService;
    final MRTDCallback callback;
    final ExceptionLogger exceptionLogger;
    final Session options;

    ReadingContext(Stack statusStack, AbstractMRTDCardService cardService, MRTDCallback callback, ExceptionLogger exceptionLogger, Session options) {
        this.statusStack = statusStack;
        this.cardService = cardService;
        this.callback = callback;
        this.exceptionLogger = exceptionLogger;
        this.options = options;
    }

    /**
     * Walks the cause chain from the throwable down, returning true at the first
     * CardServiceException with a security-related status word. It stops when a cause is null or
     * refers to itself.
     */
    private static boolean hasCardFailureCause(Throwable throwable) {

        if(throwable == null) {
            return false;
        } else if(isSecurityStatusFailure(throwable)) {
            return true;
        } else {
            while(true) {
                Throwable cause = throwable.getCause();
                if(cause == null || throwable == cause) {
                    return false;
                }

                if(isSecurityStatusFailure(cause)) {
                    return true;
                }

                throwable = cause;
            }
        }
    }

    /**
     * First advances the status with ReaderStatus.nextStateAfterNonFatalException. A
     * FAILED_CAN_CONTINUE that still carries reason FINE is relabelled UNKNOWN, so a failure never
     * reports FINE. Access control passes checkCause false, so only a connection loss escalates to
     * fatal there.
     */
    void handleException(Exception e, boolean checkCause) {
        readerStatus = ReaderStatus.nextStateAfterNonFatalException(readerStatus);

        if (readerStatus == ReaderStatus.FAILED_CAN_CONTINUE
                && readerStatus.getReason() == ReaderStatus.ReasonCode.FINE) {
            readerStatus = ReaderStatus.FAILED_CAN_CONTINUE.withReason(ReaderStatus.ReasonCode.UNKNOWN);
        }

        if (cardService.isConnectionLost(e) ||
                (checkCause && hasCardFailureCause(e))) {
            readerStatus = ReaderStatus.FAILED_FATAL.withReason(ReaderStatus.ReasonCode.TAG_LOST);
        }
    }

    /**
     * Only CardServiceException carries a status word; the cast keeps the low 16 bits so the value
     * compares with the short ISO7816 constants.
     */
    private static boolean isSecurityStatusFailure(Throwable throwable) {
        if(!(throwable instanceof CardServiceException)) {
            return false;
        } else {
            CardServiceException cardServiceException = (CardServiceException)throwable;
            short sw = (short)cardServiceException.getSW();
            // 0x6882, 0x6982, 0x6988
            return sw == ISO7816.SW_SECURE_MESSAGING_NOT_SUPPORTED || sw == ISO7816.SW_SECURITY_STATUS_NOT_SATISFIED || sw == ISO7816.SW_SM_DATA_OBJECTS_INCORRECT;
        }
    }

    /**
     * Serializable per-session options: the access key, raw EF.COM and EF.SOD bytes, and a map of
     * further values.
     */
    static class Session implements Serializable {

        AccessKeySpec keySpec;
        byte[] comBytes;
        byte[] sodBytes;
        HashMap values = new HashMap();

        Session() {
        }
    }
}
