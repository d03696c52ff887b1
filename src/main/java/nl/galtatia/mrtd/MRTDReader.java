package nl.galtatia.mrtd;

import java.io.Serializable;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.APDUListener;
import net.sf.scuba.smartcards.CardService;

import nl.galtatia.mrtd.readermodel.AccessControlStatus;
import nl.galtatia.mrtd.readermodel.DocumentType;
import nl.galtatia.mrtd.readermodel.VerificationStatus;

import org.jmrtd.AbstractMRTDCardService;
import org.jmrtd.AccessKeySpec;

/**
 * Reads an MRTD through a card service and reports progress and results to an {@link MRTDCallback}.
 */
public class MRTDReader {
    private static final Logger logger = Logger.getLogger("nl.galtatia");
    /**
     * Non-null only while read runs. read refuses to start while it is set and clears it in its
     * finally block; cancel uses it to reach the running read.
     */
    private volatile ReadingContext session;
    private final ExceptionLogger exceptionLogger;
    private final List<KeyStore> keyStores;
    private final Random random;
    private final MRTDVerifier verifier;
    private final FeatureDetector featureDetector;

    public MRTDReader(MRTDVerifier verifier, ExceptionLogger exceptionLogger) {
        this(verifier, null, null, exceptionLogger);
    }

    public MRTDReader(MRTDVerifier verifier, Collection<KeyStore> keyStores, Random random, ExceptionLogger exceptionLogger) {
        this.exceptionLogger = exceptionLogger != null ? exceptionLogger : new ExceptionLoggerAdapter();
        // Copied so later changes to the caller's collection do not affect reads; null stays null.
        this.keyStores = keyStores == null ? null : new ArrayList<>(keyStores);
        // Without a supplied source, randomness comes from a SecureRandom.
        this.random = random == null ? new SecureRandom() : random;
        this.verifier = VerifierFactory.getVerifier(verifier);
        this.featureDetector = new FeatureDetector();
    }

    private ReadingContext.Session getOrCreateState(Serializable state, AccessKeySpec keySpec) {
        final ReadingContext.Session result;
        // A previous state is reused only if it was made with an equal key spec, and two null
        // specs count as equal. Otherwise it is dropped and a fresh session bound to keySpec
        // starts.
        if (state instanceof ReadingContext.Session && Objects.equals(keySpec, ((ReadingContext.Session) state).keySpec)) {
            // The supplied state fits
            result = (ReadingContext.Session) state;
        } else {
            // The supplied state did not fit (or it was null)
            result = new ReadingContext.Session();
            result.keySpec = keySpec;
        }
        return result;
    }

    /**
     * Cancels the current reading process by closing the card connection, and cancels the verifier.
     */
    public synchronized void cancel() {
        // The field is read once so the null check and the use refer to the same context, even if
        // read clears it meanwhile.
        final ReadingContext current = session;
        if (current != null) {
            // The status is updated before the connection is closed, so it already reflects the
            // cancel when closing interrupts the running step.
            current.readerStatus = ReaderStatus.nextStateAfterCancel(current.readerStatus);
            current.cardService.close();
        }
        // The verifier is cancelled even when no read is in progress.
        verifier.cancel();
    }

    @Deprecated
    public void read(CardService service, AccessKeySpec keySpec, ReaderConfig config, VerifierConfig verifyConfig, APDUListener listener, MRTDCallback callback) {
        read(service, keySpec, config, verifyConfig, listener, callback, null, null);
    }

    @Deprecated
    public void read(CardService service, AccessKeySpec keySpec, ReaderConfig config, VerifierConfig verifyConfig, APDUListener listener, MRTDCallback callback, EACCACallbacks eacCACallback) {
        read(service, keySpec, config, verifyConfig, listener, callback, eacCACallback, null);
    }

    /**
     * Reads the card accessed via {@code service} as the document specified by {@code config}.
     *
     * @param service       Card service for communication with the card
     * @param keySpec       Key to use for access control
     * @param config        Config to configure the reading of the document found behind {@code service}
     * @param verifyConfig  Config for the verification of the document
     * @param listener      Listener for APDU messages between the card and the reader
     * @param callback      Callback to retrieve information about the reading process and results
     * @param eacCACallback Callbacks for EAC CA
     * @param state         Optional state from a previous read, reused when it was made with the same key
     */
    public void read(CardService service, AccessKeySpec keySpec, ReaderConfig config, VerifierConfig verifyConfig, APDUListener listener, MRTDCallback callback, EACCACallbacks eacCACallback, Serializable state) {
        if (session != null) {
            throw new IllegalStateException("Cannot start a new read while read is in progress");
        }
        if (config == null || verifyConfig == null) {
            throw new IllegalArgumentException("Cannot read when config not set");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Cannot read when callback not set");
        }

        // Let BouncyCastle accept ASN.1 integers it would otherwise reject
        System.setProperty("org.bouncycastle.asn1.allow_unsafe_integer", "true");

        session = createSession(CardServiceUtil.getService(service, config), listener, callback, getOrCreateState(state, keySpec));

        final DocumentType documentType = config.getDocumentType();
        // The steps run in this order against one shared context. Reading stops after the first
        // step that leaves a status asking to stop.
        final List<ReadingStep> steps = Arrays.asList(new AccessControlHandler(config, keySpec, verifier), new SecurityFileReader(documentType), new Dg14Reader(documentType, config, eacCACallback), new AuthenticationStep(documentType, config, keySpec, EACTACredentials.fromKeyStores(keyStores), featureDetector), new DataGroupReader(documentType, config, featureDetector), new FinalVerificationStep(documentType, config, verifyConfig, verifier, eacCACallback, featureDetector, random));

        final AccessControlStatus accessControlStatus;
        final VerificationStatus verificationStatus;
        final ExtendedReaderStatus readerStatus;
        Serializable finalSession = null;
        try {
            // Pushed before the first callback so every APDU of this read is recorded; the finally
            // block pops it into the final reader status.
            session.statusStack.push(new ExtendedStatusBuilder());
            session.callback.onDocumentStart(documentType);

            for (ReadingStep step : steps) {
                step.read(session);
                if (session.readerStatus.shouldStopReading()) {
                    break;
                }
            }
        } catch (Exception e) {
            session.handleException(e, false);
            // A FAILED_FATAL status set while handling the exception keeps its reason. Any other
            // status becomes FAILED_FATAL with reason UNKNOWN, and the exception is logged.
            if (session.readerStatus != ReaderStatus.FAILED_FATAL) {
                session.readerStatus = ReaderStatus.FAILED_FATAL.withReason(ReaderStatus.ReasonCode.UNKNOWN);
                logger.log(Level.WARNING, "Unexpected exception", e);
                exceptionLogger.log(Level.WARNING, e);
            }
        } finally {
            // Built in finally so onDocumentFinished receives statuses and the file cache even
            // after an exception.
            accessControlStatus = session.accessControlBuilder.build();
            verificationStatus = session.verificationBuilder.build();
            readerStatus = ((ExtendedStatusBuilder) session.statusStack.pop()).withReaderStatus(session.readerStatus).build();

            // The state is handed to the callback only once reading is no longer in progress;
            // otherwise it gets null.
            if (readerStatus.getReaderStatus() != ReaderStatus.READING) {
                finalSession = session.options;
            }

            try {
                session.callback.onDocumentFinished(documentType, session.fileCache, accessControlStatus, verificationStatus, readerStatus, finalSession);
            } finally {
                service.close();
                // Cleared last, even when the callback throws, which lets this instance start its
                // next read.
                session = null;
            }
        }
    }

    /**
     * Prepares an instance of {@link ReadingContext} for reading the card behind {@code service}
     *
     * @param service       Card service for communication with the card
     * @param apduListener  Listener for APDU messages between the card and the reader
     * @param callback      Callback to retrieve information about the reading process and results
     * @param initialState  State to start the reading session with
     */
    private ReadingContext createSession(AbstractMRTDCardService service, APDUListener apduListener, MRTDCallback callback, ReadingContext.Session initialState) {
        // Shared with the APDU listener below: every builder on the stack when an APDU passes
        // receives it.
        final Stack<ExtendedStatusBuilder> statusStack = new Stack<>();

        service.addAPDUListener(apduListener);
        service.addAPDUListener(createApduListener(statusStack));

        return new ReadingContext(statusStack, service, callback, exceptionLogger, initialState);
    }

    /**
     * Creates a listener which forwards to all {@link ExtendedStatusBuilder} instances provided by {@code statusStack} APDUs exchanged between the MRTD and the reader.
     *
     * @param statusStack Stack of {@link ExtendedStatusBuilder} instances to forward APDU to
     * @return APDUListener for including in a {@link org.jmrtd.AbstractMRTDCardService}
     */
    private APDUListener createApduListener(Stack<ExtendedStatusBuilder> statusStack) {
        return new APDUListener() {
            @Override
            public void exchangedAPDU(APDUEvent event) {
                for (ExtendedStatusBuilder builder : statusStack) {
                    builder.onApdu(event);
                }
            }
        };
    }
}
