/*
 * Fills one LogMessage from what the chip-read and capture code reports, turning model objects,
 * LDS files, NFC events and exceptions into the message's data records through the projectors or
 * direct field copies. Sub-records such as the chip, NFC, document, document metadata, library
 * configuration and each VIZ capture are made on first use, so calls may come in any order.
 * Repeated events (NFC phases, attempts, status codes, tag timestamps, exceptions) are appended to
 * lists, while most other calls overwrite fields. App, device and library models are also attached
 * to the session when one is set.
 */
package nl.galtatia.logging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import nl.galtatia.euedl.lds.DG12File;
import nl.galtatia.euedl.lds.DrivingLicenseFile;
import nl.galtatia.logging.data.App;
import nl.galtatia.logging.data.Chip;
import nl.galtatia.logging.data.ChipType;
import nl.galtatia.logging.data.DeviceInfo;
import nl.galtatia.logging.data.Lib;
import nl.galtatia.logging.data.LogMessage;
import nl.galtatia.logging.data.MRZOCR;
import nl.galtatia.logging.data.NFC;
import nl.galtatia.logging.data.NFCAttempt;
import nl.galtatia.logging.data.NFCPhase;
import nl.galtatia.logging.data.NFCStatusCode;
import nl.galtatia.logging.data.VIZCaptureResult;
import nl.galtatia.logging.data.VIZCaptureTrace;
import nl.galtatia.logging.data.lds.datagroups.Document;
import nl.galtatia.logging.data.lds.datagroups.EFSOD;
import nl.galtatia.logging.data.lds.datagroups.edl.EDLDG1;
import nl.galtatia.logging.data.lds.datagroups.edl.EDLDG11;
import nl.galtatia.logging.data.lds.datagroups.edl.EDLDG12;
import nl.galtatia.logging.data.lds.datagroups.edl.EDLDG5;
import nl.galtatia.logging.data.lds.datagroups.edl.EDLEFCOM;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAODG1;
import nl.galtatia.mrtd.model.AccessControlLimitation;
import nl.galtatia.mrtd.model.AccessControlPreference;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.DocumentMetadata;
import nl.galtatia.mrtd.model.ExceptionLogItem;
import nl.galtatia.mrtd.model.ExtendedLengthAPDUPreference;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.NFCChipSupport;
import nl.galtatia.mrtd.model.NFCPerformanceMetric;
import nl.galtatia.mrtd.model.NFCPerformanceMetrics;
import nl.galtatia.mrtd.model.NFCReadLocation;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.model.VIZCapture;
import nl.galtatia.mrtd.model.VIZImage;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.mrtd.model.api.APICall;
import org.jmrtd.lds.LDSFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG7File;

/**
 * The {@link Loggable} that fills one {@link LogMessage}: what is logged is projected (no personal
 * data, only statistics, presence flags and verdicts) into the message's records. Model objects
 * logged here are also attached to the {@link ReadIDSession}. Methods are synchronized, since a
 * message is shared by the loggers of one session.
 */
public class SemanticLogger implements Loggable {

    /**
     * The one message every record here hangs off; getLogMessage returns this same object, so the
     * caller sees records as they are filled.
     */
    private final LogMessage logMessage;
    /**
     * Not final, since setReadIDSession may swap it; while it is null, app, device and lib models
     * are still copied into the message but attached to no session.
     */
    private ReadIDSession readIDSession;

    /**
     * Obtained once per logger; each overload hands its input to the projector matching its type
     * and stores what comes back.
     */
    private final ProjectionSupport support = ProjectionSupport.create();
    private final ICAODataGroupsProjector icao = ICAODataGroupsProjector.create();
    private final EDLDataGroupsProjector edl = EDLDataGroupsProjector.create();
    private final VerificationProjector verification = VerificationProjector.create();
    private final AccessControlProjector accessControl = AccessControlProjector.create();
    private final VIZProjector viz = VIZProjector.create();

    public SemanticLogger(LogMessage logMessage, ReadIDSession readIDSession) {
        this.logMessage = logMessage;
        this.readIDSession = readIDSession;
    }

    /**
     * Affects only later calls; models logged before the swap stay attached to the earlier
     * session.
     */
    public void setReadIDSession(ReadIDSession readIDSession) {
        this.readIDSession = readIDSession;
    }

    public LogMessage getLogMessage() {
        return logMessage;
    }

    /** The message's chip record, made when there is none yet. */
    public synchronized Chip getInitChip() {
        // Example: on a fresh message the first call stores an empty Chip, and later calls,
        // including log(ChipType[]) and logChipRead, write into that same record.
        if (logMessage.getChip() == null) {
            logMessage.setChip(new Chip());
        }
        return logMessage.getChip();
    }

    /**
     * A side's result hangs off that side's capture, so the capture is created first when absent,
     * then its result.
     */
    public synchronized VIZCaptureResult getInitFrontVizCaptureResult() {
        return initResult(initCapture(ImageType.FRONT));
    }

    public synchronized VIZCaptureResult getInitBackVizCaptureResult() {
        return initResult(initCapture(ImageType.BACK));
    }

    /**
     * The capture is never null here, because initCapture always returns a stored or newly made
     * one.
     */
    private VIZCaptureResult initResult(nl.galtatia.logging.data.VIZCapture capture) {
        if (capture.getResult() == null) {
            capture.setResult(new VIZCaptureResult());
        }
        return capture.getResult();
    }

    /**
     * Used for traces and results; unlike logViz with a first image, it keeps any capture already
     * recorded for the side.
     */
    private nl.galtatia.logging.data.VIZCapture initCapture(ImageType type) {
        nl.galtatia.logging.data.VIZCapture capture = getCapture(type);
        if (capture == null) {
            capture = new nl.galtatia.logging.data.VIZCapture();
            setCapture(type, capture);
        }
        return capture;
    }

    /**
     * Every type other than FRONT and BACK, so CUSTOM, maps to the custom capture; setCapture uses
     * the same mapping, so reads and writes meet on one field.
     */
    private nl.galtatia.logging.data.VIZCapture getCapture(ImageType type) {
        switch (type) {
            case FRONT:
                return logMessage.getFrontVizCapture();
            case BACK:
                return logMessage.getBackVizCapture();
            default:
                return logMessage.getCustomVizCapture();
        }
    }

    private void setCapture(ImageType type, nl.galtatia.logging.data.VIZCapture capture) {
        switch (type) {
            case FRONT:
                logMessage.setFrontVizCapture(capture);
                break;
            case BACK:
                logMessage.setBackVizCapture(capture);
                break;
            default:
                logMessage.setCustomVizCapture(capture);
                break;
        }
    }

    /**
     * Because the first call stores the new record, a statement that calls nfc() twice gets the
     * same record both times.
     */
    private NFC nfc() {
        if (logMessage.getNfc() == null) {
            logMessage.setNfc(new NFC());
        }
        return logMessage.getNfc();
    }

    /**
     * Every data group projection, ICAO and eDL alike, lands in this one document record.
     */
    private Document document() {
        if (logMessage.getDocument() == null) {
            logMessage.setDocument(new Document());
        }
        return logMessage.getDocument();
    }

    /**
     * Shared by the single-field calls and log(DocumentMetadata), so whichever writes a field last
     * wins.
     */
    private nl.galtatia.logging.data.DocumentMetadata documentMetadata() {
        if (logMessage.getDocumentMetadata() == null) {
            logMessage.setDocumentMetadata(new nl.galtatia.logging.data.DocumentMetadata());
        }
        return logMessage.getDocumentMetadata();
    }

    /**
     * Two levels are created on demand, the Lib record and then its configuration, so
     * access-control and APDU preferences can be logged before any Lib.
     */
    private nl.galtatia.logging.data.MRTDConfiguration mrtdConfiguration() {
        if (logMessage.getLib() == null) {
            logMessage.setLib(new Lib());
        }
        if (logMessage.getLib().getMrtdConfiguration() == null) {
            logMessage.getLib().setMrtdConfiguration(new nl.galtatia.logging.data.MRTDConfiguration());
        }
        return logMessage.getLib().getMrtdConfiguration();
    }

    /**
     * Creates the list when null, otherwise appends in place; the result goes back through the
     * setter so both cases end with the item stored. Example: null plus A gives a new list [A];
     * [A] plus B gives the same list [A, B].
     */
    private static <T> List<T> add(List<T> list, T item) {
        List<T> result = list == null ? new ArrayList<T>() : list;
        result.add(item);
        return result;
    }

    /**
     * Enums are logged by constant name, so a null enum stays null and renaming a constant changes
     * what is logged.
     */
    private String name(Enum<?> e) {
        return e == null ? null : e.name();
    }

    @Override
    public synchronized Loggable log(String name, MRZOCR ocr) {
        // The map is made on the first named OCR; put replaces an earlier result with the same
        // name, so only the last OCR per name is kept.
        if (logMessage.getNamedMrzOcrs() == null) {
            logMessage.setNamedMrzOcrs(new HashMap<String, MRZOCR>());
        }
        logMessage.getNamedMrzOcrs().put(name, ocr);
        return this;
    }

    @Override
    public Loggable log(Level level, String message, Throwable throwable) {
        // The level check and the conversion run without the lock; only the list append below is
        // synchronized.
        if (!isLoggable(level)) {
            return this;
        }
        // The conversion may give nothing, in which case no exception item is appended.
        Object item = support.toLogItem(throwable, message, level).unwrap();
        if (item != null) {
            synchronized (this) {
                logMessage.setExceptions(add(logMessage.getExceptions(), (nl.galtatia.logging.data.ExceptionLogItem) item));
            }
        }
        return this;
    }

    @Override
    public Loggable log(Level level, Throwable throwable) {
        // The message becomes the exception's class name, e.g. java.io.IOException; a null
        // throwable gives a null message.
        return log(level, throwable == null ? null : throwable.getClass().getName(), throwable);
    }

    @Override
    public synchronized Loggable log(DG12File dg12File, String referenceSAIString) {
        // An empty projection leaves any earlier eDL DG12 record in place.
        Object projected = edl.projectDG12(dg12File, referenceSAIString).unwrap();
        if (projected != null) {
            document().setEdlDg12((EDLDG12) projected);
        }
        return this;
    }

    /** The bytes are the file's own encoding; the driving-licence records do not keep them. */
    @Override
    public synchronized Loggable log(DrivingLicenseFile dlf, byte... bytes) {
        // Dispatch is by runtime type; a file of none of these types changes nothing and does not
        // create the document record.
        if (dlf instanceof nl.galtatia.euedl.lds.COMFile) {
            document().setEdlCom((EDLEFCOM) edl.projectCOM((nl.galtatia.euedl.lds.COMFile) dlf).unwrap());
        } else if (dlf instanceof nl.galtatia.euedl.lds.DG1File) {
            document().setEdlDg1((EDLDG1) edl.projectDG1((nl.galtatia.euedl.lds.DG1File) dlf).unwrap());
        } else if (dlf instanceof nl.galtatia.euedl.lds.DG5File) {
            document().setEdlDg5((EDLDG5) edl.projectDG5((nl.galtatia.euedl.lds.DG5File) dlf).unwrap());
        } else if (dlf instanceof nl.galtatia.euedl.lds.DG11File) {
            document().setEdlDg11((EDLDG11) edl.projectDG11((nl.galtatia.euedl.lds.DG11File) dlf).unwrap());
        } else if (dlf instanceof DG12File) {
            // DG12 reached this way has no reference SAI string, so the DG12 overload is given
            // null.
            return log((DG12File) dlf, (String) null);
        }
        return this;
    }

    @Override
    public synchronized Loggable log(APICallSelector selector, APICall call) {
        // A null selector or call records nothing.
        if (selector == null || call == null) {
            return this;
        }
        if (logMessage.getApiCalls() == null) {
            logMessage.setApiCalls(new HashMap<String, nl.galtatia.logging.data.APICall>());
        }
        nl.galtatia.logging.data.APICall projected = new nl.galtatia.logging.data.APICall();
        projected.setDuration(call.getDuration());
        projected.setTimeout(call.getTimeout());
        // Keyed by selector name, so DEVICE_INFO and DOCUMENT_INFO each hold at most one entry and
        // a later call of the same kind replaces the earlier one; only duration and timeout are
        // kept.
        logMessage.getApiCalls().put(selector.name(), projected);
        return this;
    }

    @Override
    public synchronized Loggable log(ImageType type, VIZCaptureTrace trace) {
        // A null type is ignored; otherwise the side's capture is created if needed and its trace
        // replaced.
        if (type != null) {
            initCapture(type).setTrace(trace);
        }
        return this;
    }

    @Override
    public synchronized Loggable log(NFCReaderPhase phase, int apduEventCount, int bytesReceived, int bytesSent,
                                     int duration, int maxCommandAPDUSize, int maxResponseAPDUSize,
                                     String readerStatus) {
        // Each call appends a new phase record, so logging the same phase twice gives two entries;
        // a null phase leaves the phase name null.
        NFCPhase record = new NFCPhase();
        record.setPhase(name(phase));
        record.setApduEventCount(apduEventCount);
        record.setBytesReceived(bytesReceived);
        record.setBytesSent(bytesSent);
        record.setDuration(duration);
        record.setMaxCommandAPDUSize(maxCommandAPDUSize);
        record.setMaxResponseAPDUSize(maxResponseAPDUSize);
        record.setReaderStatus(readerStatus);
        nfc().setPhases(add(nfc().getPhases(), record));
        return this;
    }

    @Override
    public Loggable log(NFCReaderPhase phase, NFCPerformanceMetric metric) {
        // A missing metric adds no record, which lets log(NFC) pass all four phase metrics without
        // checking each.
        if (metric == null) {
            return this;
        }
        // Null counts in the metric become 0 through intOf, while the reader status string is
        // passed on as it is.
        return log(phase, intOf(metric.getApduEventCount()), intOf(metric.getBytesReceived()),
                intOf(metric.getBytesSent()), intOf(metric.getDuration()), intOf(metric.getMaxCommandAPDUSize()),
                intOf(metric.getMaxResponseAPDUSize()), metric.getReaderStatus());
    }

    private static int intOf(Integer i) {
        return i == null ? 0 : i;
    }

    @Override
    public synchronized Loggable log(App app) {
        // Replaces the whole record; a later log of the model App writes into whatever record
        // stands here, or into a new one if this was null.
        logMessage.setApp(app);
        return this;
    }

    @Override
    public synchronized Loggable log(Chip chip) {
        // Replacing the chip drops chip types and read status logged before; getInitChip then
        // writes into this record, or a new one if null.
        logMessage.setChip(chip);
        return this;
    }

    @Override
    public synchronized Loggable log(DeviceInfo deviceInfo) {
        logMessage.setDeviceInfo(deviceInfo);
        return this;
    }

    @Override
    public synchronized Loggable log(Lib lib) {
        // Replacing the Lib also replaces its configuration, so access-control and APDU
        // preferences logged earlier are kept only if this record carries them.
        logMessage.setLib(lib);
        return this;
    }

    @Override
    public synchronized Loggable log(MRZOCR mrzOcr) {
        logMessage.setMrzOcr(mrzOcr);
        return this;
    }

    @Override
    public synchronized Loggable log(NFC nfc) {
        // Replacing the NFC record drops the phases, attempts, status codes and tag timestamps
        // appended so far.
        logMessage.setNfc(nfc);
        return this;
    }

    @Override
    public synchronized Loggable log(Document document) {
        // Replacing the document drops every data group record projected so far.
        logMessage.setDocument(document);
        return this;
    }

    @Override
    public synchronized Loggable log(AccessControlLimitation accessControlLimitation) {
        // Also written by log(DocumentMetadata); the later call's value stays.
        documentMetadata().setAccessControlLimitation(name(accessControlLimitation));
        return this;
    }

    @Override
    public synchronized Loggable log(AccessControlPreference accessControlPreference) {
        mrtdConfiguration().setAccessControlPreference(name(accessControlPreference));
        return this;
    }

    @Override
    public synchronized Loggable log(AccessControlStatus accessControlStatus) {
        // A fresh target on each call; an empty projection keeps the previous status in place.
        Object projected = accessControl.project(accessControlStatus,
                new nl.galtatia.logging.data.AccessControlStatus()).unwrap();
        if (projected != null) {
            logMessage.setAccessControlStatus((nl.galtatia.logging.data.AccessControlStatus) projected);
        }
        return this;
    }

    /** Copies the app into the message and attaches it to the session. */
    @Override
    public synchronized Loggable log(nl.galtatia.mrtd.model.App app) {
        if (app == null) {
            return this;
        }
        // An existing app record is reused, so its other fields survive, but these three are
        // always overwritten, even with null.
        App target = logMessage.getApp() == null ? new App() : logMessage.getApp();
        target.setPackageName(app.getPackageName());
        target.setAppVersion(app.getAppVersion());
        target.setCustomerName(app.getCustomerName());
        logMessage.setApp(target);
        // The session gets the model object itself, not the projected record.
        if (readIDSession != null) {
            readIDSession.setApp(app);
        }
        return this;
    }

    /** Copies the set fields into the message's device record and attaches it to the session. */
    @Override
    public synchronized Loggable log(nl.galtatia.mrtd.model.DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return this;
        }
        DeviceInfo target = logMessage.getDeviceInfo() == null ? new DeviceInfo() : logMessage.getDeviceInfo();
        // The brand gates five identity fields together: a call without a brand, e.g. one carrying
        // only the transceive length, leaves manufacturer, model, OS version and platform as
        // logged before.
        if (deviceInfo.getBrand() != null) {
            target.setBrand(deviceInfo.getBrand());
            target.setManufacturer(deviceInfo.getManufacturer());
            target.setModel(deviceInfo.getModel());
            target.setOsVersion(deviceInfo.getOSVersion());
            target.setPlatform(deviceInfo.getPlatform());
        }
        // Capability fields are written only when known, so a later partial update does not erase
        // them with null.
        if (deviceInfo.getExtendedLengthApduSupported() != null) {
            target.setExtendedLengthApduSupported(deviceInfo.getExtendedLengthApduSupported());
        }
        if (deviceInfo.getMaxTransceiveLength() != null) {
            target.setMaxTransceiveLength(deviceInfo.getMaxTransceiveLength());
        }
        logMessage.setDeviceInfo(target);
        if (readIDSession != null) {
            readIDSession.setDeviceInfo(deviceInfo);
        }
        return this;
    }

    @Override
    public synchronized Loggable log(DocumentMetadata documentMetadata) {
        if (documentMetadata == null) {
            return this;
        }
        // Unlike the single-field calls, every field here is overwritten, including with null
        // values from the model.
        nl.galtatia.logging.data.DocumentMetadata target = documentMetadata();
        target.setSource(name(documentMetadata.getSource()));
        target.setCreationTimestamp(documentMetadata.getCreationTimestamp());
        target.setNfcChipSupport(name(documentMetadata.getNfcChipSupport()));
        target.setNfcReadLocation(name(documentMetadata.getNfcReadLocation()));
        target.setAccessControlLimitation(name(documentMetadata.getAccessControlLimitation()));
        target.setExtendedLengthAPDUFallbackSupport(documentMetadata.getExtendedLengthAPDUFallbackSupport());
        return this;
    }

    @Override
    public synchronized Loggable log(ExceptionLogItem exceptionLogItem) {
        // Null items and empty copies are skipped; the copy, not the caller's item, goes into the
        // exception list.
        Object item = exceptionLogItem == null ? null : support.copyLogItem(exceptionLogItem).unwrap();
        if (item != null) {
            logMessage.setExceptions(add(logMessage.getExceptions(), (nl.galtatia.logging.data.ExceptionLogItem) item));
        }
        return this;
    }

    @Override
    public synchronized Loggable log(ExtendedLengthAPDUPreference extendedLengthAPDUPreference) {
        mrtdConfiguration().setExtendedLengthAPDUPreference(name(extendedLengthAPDUPreference));
        return this;
    }

    /** Copies versions, country and chip-read configuration into the message and attaches the lib to the session. */
    @Override
    public synchronized Loggable log(nl.galtatia.mrtd.model.Lib lib) {
        if (lib == null) {
            return this;
        }
        if (logMessage.getLib() == null) {
            logMessage.setLib(new Lib());
        }
        Lib target = logMessage.getLib();
        // Versions and country change only when the model has them, so several partial Lib models
        // merge into one record.
        if (lib.getCoreVersion() != null) {
            target.setCoreVersion(lib.getCoreVersion());
        }
        if (lib.getNFCVersion() != null) {
            target.setNfcVersion(lib.getNFCVersion());
        }
        if (lib.getOCRVersion() != null) {
            target.setOcrVersion(lib.getOCRVersion());
        }
        if (lib.getMobileCountryCode() != null) {
            target.setMobileCountryCode(lib.getMobileCountryCode());
        }
        // With a configuration present, every projected setting is overwritten, a null enum
        // becoming a null name; the access-control and extended-length APDU preferences set by
        // their own calls are left alone.
        MRTDConfiguration configuration = lib.getMRTDConfiguration();
        if (configuration != null) {
            nl.galtatia.logging.data.MRTDConfiguration projected = mrtdConfiguration();
            projected.setAccessControlPriority(name(configuration.getAccessControlPriority()));
            projected.setAaEnabled(configuration.getAAEnabled());
            projected.setBacByDefaultEnabled(configuration.getBACByDefaultEnabled());
            projected.setDscsEnabled(configuration.getDSCSEnabled());
            projected.setEaccaEnabled(configuration.getEACCAEnabled());
            projected.setPaceEnabled(configuration.getPACEEnabled());
            projected.setExtendedLengthAPDUEnabled(configuration.getExtendedLengthAPDUEnabled());
            projected.setDocumentType(name(configuration.getDocumentType()));
        }
        if (readIDSession != null) {
            // As with app and device, the session gets the model lib, not the projected record.
            readIDSession.setLib(lib);
        }
        return this;
    }

    @Override
    public synchronized Loggable log(nl.galtatia.mrtd.model.NFC source) {
        if (source == null) {
            return this;
        }
        // Scalars are overwritten on every call, while attempts and phase metrics below are
        // appended, so logging the same NFC model twice duplicates those entries.
        NFC target = nfc();
        target.setFindTime(source.getFindTime());
        target.setReadTime(source.getReadTime());
        target.setNfcTypeA(source.getNFCTypeA());
        target.setNfcTypeB(source.getNFCTypeB());
        target.setExtendedLengthFallbackTriggered(source.isExtendedLengthFallbackTriggered());
        // Lists are copied so later changes to the model's lists do not reach the record; a null
        // list keeps what the record already had.
        if (source.getTagFoundTimestamps() != null) {
            target.setTagFoundTimestamps(new ArrayList<>(source.getTagFoundTimestamps()));
        }
        if (source.getTagLostTimestamps() != null) {
            target.setTagLostTimestamps(new ArrayList<>(source.getTagLostTimestamps()));
        }
        if (source.getTagTechnology() != null) {
            target.setTagTechnologies(new ArrayList<>(source.getTagTechnology()));
        }
        if (source.getAttempts() != null) {
            for (nl.galtatia.mrtd.model.NFCAttempt attempt : source.getAttempts()) {
                // Model attempts carry no transceive length, so null is passed; logNFCAttempt
                // takes the lock this thread already holds, which Java monitors allow.
                logNFCAttempt(attempt.getAccessControlPriority(), attempt.getExtendedLengthEnabled(),
                        attempt.getTimestamp(), null);
            }
        }
        NFCPerformanceMetrics metrics = source.getNfcPerformanceMetrics();
        if (metrics != null) {
            // Up to four phase records are appended in this fixed order, one per non-null metric.
            log(NFCReaderPhase.ACCESS_CONTROL, metrics.getAccessControl());
            log(NFCReaderPhase.LDS_BUFFERING, metrics.getLdsBuffering());
            log(NFCReaderPhase.VERIFICATION, metrics.getVerification());
            log(NFCReaderPhase.DOCUMENT, metrics.getDocument());
        }
        return this;
    }

    @Override
    public synchronized Loggable log(NFCChipSupport nfcChipSupport) {
        documentMetadata().setNfcChipSupport(name(nfcChipSupport));
        return this;
    }

    @Override
    public synchronized Loggable log(NFCReadLocation nfcReadLocation) {
        documentMetadata().setNfcReadLocation(name(nfcReadLocation));
        return this;
    }

    @Override
    public synchronized Loggable log(VerificationStatus verificationStatus) {
        // A fresh target each call; an empty projection keeps the previous verification status.
        Object projected = verification.fromVerificationStatus(verificationStatus,
                new nl.galtatia.logging.data.VerificationStatus()).unwrap();
        if (projected != null) {
            logMessage.setVerificationStatus((nl.galtatia.logging.data.VerificationStatus) projected);
        }
        return this;
    }

    /**
     * Projects an ICAO file by its type. The bytes are the file's encoding (kept for the SOD,
     * DG14 and DG15); skip names data groups ("DG3") whose SOD hash is left out.
     */
    @Override
    public synchronized Loggable log(LDSFile file, Set<String> skip, byte... bytes) {
        // Created before dispatch, so the document record exists after this call even for a file
        // type no branch matches.
        Document document = document();
        if (file instanceof SODFile) {
            // Only the SOD projection uses the skip names, together with the raw bytes.
            Object sod = verification.fromSODFile(bytes, (SODFile) file, skip).unwrap();
            if (sod != null) {
                document.setSod((EFSOD) sod);
            }
        } else if (file instanceof COMFile) {
            // The projection result is stored even when empty, in which case unwrap gives null and
            // the field is set to null.
            document.setIcaoCom(icao.projectCOMFile((COMFile) file).unwrap());
        } else if (file instanceof DG1File) {
            // A DG1 reaching this overload comes with no OCR MRZ, so it goes through the
            // four-argument DG1 overload with a null comparison string.
            return log((DG1File) file, (String) null);
        } else if (file instanceof DG2File) {
            document.setIcaoDg2(icao.projectDG2((DG2File) file).unwrap());
        } else if (file instanceof DG7File) {
            document.setIcaoDg7(icao.projectDG7((DG7File) file).unwrap());
        } else if (file instanceof DG11File) {
            // DG11 arriving here is projected without DG1; the two-file overload serves callers
            // that have both.
            return log((DG11File) file, (DG1File) null);
        } else if (file instanceof org.jmrtd.lds.icao.DG12File) {
            document.setIcaoDg12(icao.projectDG12((org.jmrtd.lds.icao.DG12File) file).unwrap());
        } else if (file instanceof DG14File) {
            // DG14 and DG15 projections receive the raw bytes as well as the parsed file.
            document.setIcaoDg14(icao.projectDG14(bytes, (DG14File) file).unwrap());
        } else if (file instanceof DG15File) {
            document.setIcaoDg15(icao.projectDG15(bytes, (DG15File) file).unwrap());
        }
        return this;
    }

    @Override
    public Loggable log(LDSFile file, byte... bytes) {
        // An empty skip set, so no data group hash in the SOD is left out.
        return log(file, Collections.<String>emptySet(), bytes);
    }

    @Override
    public synchronized Loggable log(DG11File dg11, DG1File dg1) {
        // A null DG11 is ignored, while a null DG1 is passed through to the projector.
        if (dg11 != null) {
            document().setIcaoDg11(icao.projectDG11(dg11, dg1).unwrap());
        }
        return this;
    }

    /** The MRZ is the one read by OCR; it is compared with the chip's into the generic bit string. */
    @Override
    public Loggable log(DG1File dg1, String ocrMrz) {
        return log(dg1, null, ocrMrz, null);
    }

    @Override
    public Loggable log(DG1File dg1, ImageType imageType, String vizMrz) {
        return log(dg1, imageType, vizMrz, null);
    }

    /**
     * Projects DG1 into the message's one DG1 record, so the comparisons with the MRZ of each
     * image side sit beside each other. confidence holds the OCR scores per MRZ position.
     */
    @Override
    public synchronized Loggable log(DG1File dg1, ImageType imageType, String vizMrz, float[][] confidence) {
        if (dg1 == null) {
            return this;
        }
        // The existing record is passed as the target, so this side's comparison is added beside
        // those from earlier calls; the first call starts from a new ICAODG1.
        ICAODG1 target = document().getIcaoDg1() == null ? new ICAODG1() : document().getIcaoDg1();
        document().setIcaoDg1(icao.projectDG1(dg1, target, imageType, vizMrz, confidence).unwrap());
        return this;
    }

    @Override
    public synchronized Loggable log(ChipType[] chipTypes) {
        // Creates the chip record when needed; a null array clears the types but still leaves a
        // chip record.
        getInitChip().setChipTypes(chipTypes);
        return this;
    }

    @Override
    public Loggable log(nl.galtatia.mrtd.model.ChipType[] chipTypes) {
        // A null array passes through as null rather than becoming an empty array.
        if (chipTypes == null) {
            return log((ChipType[]) null);
        }
        // Same length and order as the input. Example: [IsoDep, null] becomes [ISO_DEP, UNKNOWN].
        ChipType[] projected = new ChipType[chipTypes.length];
        for (int i = 0; i < chipTypes.length; i++) {
            projected[i] = toChipType(chipTypes[i]);
        }
        return log(projected);
    }

    private static ChipType toChipType(nl.galtatia.mrtd.model.ChipType chipType) {
        // Null and any constant without a case below map to UNKNOWN.
        if (chipType == null) {
            return ChipType.UNKNOWN;
        }
        switch (chipType) {
            case IsoDep: return ChipType.ISO_DEP;
            case NfcA: return ChipType.NFC_A;
            case NfcB: return ChipType.NFC_B;
            case NfcF: return ChipType.NFC_F;
            case NfcV: return ChipType.NFC_V;
            case Ndef: return ChipType.NDEF;
            case NdefFormatable: return ChipType.NDEF_FORMATABLE;
            case NfcBarcode: return ChipType.NFC_BARCODE;
            case MifareClassic: return ChipType.MIFARE_CLASSIC;
            case MifareUltralight: return ChipType.MIFARE_ULTRA_LIGHT;
            default: return ChipType.UNKNOWN;
        }
    }

    /**
     * Projects a capture of one side into that side's record. The first image of a capture starts
     * a new record; later ones update it.
     */
    private Loggable logViz(ImageType type, VIZCapture meta, VIZImage image, boolean isFirstImage, float[] meanData) {
        // Reached only through logFront, logBack and logCustom, which hold the lock; a null meta
        // returns without touching the record.
        if (meta == null) {
            return this;
        }
        // With isFirstImage true the existing record is ignored and the new one replaces it,
        // dropping any trace or result logged for that side before; otherwise the existing record
        // is updated, or one is made if none exists.
        nl.galtatia.logging.data.VIZCapture target = isFirstImage ? null : getCapture(type);
        if (target == null) {
            target = new nl.galtatia.logging.data.VIZCapture();
        }
        // Without an image no OCR session is passed, and quality criteria and features keep their
        // previous values.
        viz.from(meta, image == null ? null : image.getVIZOCRSession(), target);
        if (image != null) {
            target.setQualityCriteria(viz.from(image.getQualityCriteria()).unwrap());
            target.setFeatures(viz.from(image.getFeatures()).unwrap());
        }
        // Always overwritten, so a null meanData clears earlier data.
        target.setMeanData(meanData);
        setCapture(type, target);
        return this;
    }

    @Override
    public synchronized Loggable logBack(VIZCapture meta, VIZImage image, boolean isFirstImage, float[] meanData) {
        return logViz(ImageType.BACK, meta, image, isFirstImage, meanData);
    }

    @Override
    public synchronized Loggable logChipRead(boolean status) {
        // The status replaces any earlier value in the chip record, which is created if absent.
        getInitChip().setChipRead(status);
        return this;
    }

    @Override
    public synchronized Loggable logCustom(VIZCapture meta, VIZImage image, boolean isFirstImage, float[] meanData) {
        return logViz(ImageType.CUSTOM, meta, image, isFirstImage, meanData);
    }

    @Override
    public synchronized Loggable logDocumentMetaDataCreationTimestamp(Long timestamp) {
        // A null timestamp clears the recorded one.
        documentMetadata().setCreationTimestamp(timestamp);
        return this;
    }

    @Override
    public synchronized Loggable logDocumentMetaDataSource(DocumentMetadata.Source source) {
        documentMetadata().setSource(name(source));
        return this;
    }

    @Override
    public Loggable logExceptions(Collection<ExceptionLogItem> exceptions) {
        // Each item goes through log(ExceptionLogItem), which takes the lock per item, so items
        // from other threads may land between them; a null collection is ignored.
        if (exceptions != null) {
            for (ExceptionLogItem item : exceptions) {
                log(item);
            }
        }
        return this;
    }

    @Override
    public synchronized Loggable logFront(VIZCapture meta, VIZImage image, boolean isFirstImage, float[] meanData) {
        return logViz(ImageType.FRONT, meta, image, isFirstImage, meanData);
    }

    /** Follows what the read-session logger passes: the reader's maximum transceive length last. */
    @Override
    public synchronized Loggable logNFCAttempt(MRTDConfiguration.AccessControlPriority accessControlPriority,
                                               Boolean extendedLengthAPDUEnabled, Long timestamp,
                                               Integer maxTransceiveLength) {
        // Each call appends one attempt; the priority is stored by constant name and the other
        // values may be null.
        NFCAttempt attempt = new NFCAttempt();
        attempt.setAccessControlPriority(name(accessControlPriority));
        attempt.setExtendedLengthAPDUEnabled(extendedLengthAPDUEnabled);
        attempt.setTimestamp(timestamp);
        attempt.setMaxTransceiveLength(maxTransceiveLength);
        nfc().setAttempts(add(nfc().getAttempts(), attempt));
        return this;
    }

    /** The caller passes whether the device saves power, and the battery level in percent. */
    @Override
    public synchronized Loggable logNFCBatteryStatus(boolean powerSaveMode, float chargePercentage) {
        // Both values are overwritten, so only the last battery reading is kept.
        nfc().setBatteryPowerSaveMode(powerSaveMode);
        nfc().setBatteryChargePercentage(chargePercentage);
        return this;
    }

    /** The caller passes a status word and how often it was answered in the phase. */
    @Override
    public synchronized Loggable logNFCCommunicationStatusCode(NFCReaderPhase phase, int statusWord, int count) {
        // A new entry per call, with no merging of entries for the same phase and status word.
        NFCStatusCode code = new NFCStatusCode();
        code.setPhase(name(phase));
        code.setStatusWord(statusWord);
        code.setCount(count);
        nfc().setStatusCodes(add(nfc().getStatusCodes(), code));
        return this;
    }

    @Override
    public synchronized Loggable logNFCFindTime(long time) {
        // Also written by log(NFC model) from its own find time; whichever call comes later wins.
        nfc().setFindTime(time);
        return this;
    }

    @Override
    public synchronized Loggable logNFCReadTime(long time) {
        nfc().setReadTime(time);
        return this;
    }

    @Override
    public synchronized Loggable logNFCServiceAbnormalPatternDetected(boolean detected) {
        nfc().setAbnormalPatternDetected(detected);
        return this;
    }

    /** The caller passes the tag's technologies, whether NfcA and NfcB are among them, and the session's reset count. */
    @Override
    public synchronized Loggable logNFCTagInfo(List<String> tagTechnologies, boolean nfcTypeA, boolean nfcTypeB,
                                               int sessionState) {
        // Copied so the caller's list can change afterwards; null clears the technologies.
        nfc().setTagTechnologies(tagTechnologies == null ? null : new ArrayList<>(tagTechnologies));
        nfc().setNfcTypeA(nfcTypeA);
        nfc().setNfcTypeB(nfcTypeB);
        nfc().setSessionState(sessionState);
        return this;
    }

    @Override
    public synchronized Loggable logNFCextendedLengthFallbackTriggered(boolean triggered) {
        nfc().setExtendedLengthFallbackTriggered(triggered);
        return this;
    }

    @Override
    public synchronized Loggable logOCRModelVersion(String version) {
        logMessage.setOcrModelVersion(version);
        return this;
    }

    @Override
    public synchronized Loggable logTagFound() {
        // Wall-clock milliseconds taken when logged, appended in call order; a later log(NFC
        // model) with its own list replaces this one.
        nfc().setTagFoundTimestamps(add(nfc().getTagFoundTimestamps(), System.currentTimeMillis()));
        return this;
    }

    @Override
    public synchronized Loggable logTagLost() {
        nfc().setTagLostTimestamps(add(nfc().getTagLostTimestamps(), System.currentTimeMillis()));
        return this;
    }

    @Override
    public synchronized Loggable logTagTechnologies(String[] tagTechnologies) {
        // The array is wrapped and copied into a mutable list, replacing any list set by
        // logNFCTagInfo or log(NFC).
        nfc().setTagTechnologies(tagTechnologies == null ? null : new ArrayList<>(Arrays.asList(tagTechnologies)));
        return this;
    }

    @Override
    public synchronized Loggable logextendedLengthAPDUFallbackSupport(Boolean supported) {
        // Null is stored as given.
        documentMetadata().setExtendedLengthAPDUFallbackSupport(supported);
        return this;
    }

    @Override
    public boolean isNullOrEmpty(String s) {
        // Only null and the empty string count; a string of spaces does not.
        return s == null || s.isEmpty();
    }

    /** Null when either is null, else whether they are equal. */
    @Override
    public Boolean equalsUnlessNull(String a, String b) {
        // Example: ("A", "A") gives true, ("A", "B") false, (null, "A") null.
        if (a == null || b == null) {
            return null;
        }
        return a.equals(b);
    }

    /** Every level but OFF is logged. */
    @Override
    public boolean isLoggable(Level logLevel) {
        // Compared by intValue, so any Level whose value equals OFF's is skipped as well, and a
        // null level is never logged.
        return logLevel != null && logLevel.intValue() != Level.OFF.intValue();
    }
}
