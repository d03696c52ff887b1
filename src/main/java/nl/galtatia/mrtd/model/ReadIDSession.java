/*
 * Collects everything one document check produces into one mutable object, with a getter and
 * setter for each part. A new instance gets a random UUID session id, session type FULL and an
 * empty NFCSession, while every other part stays null until set. The package-private internalState
 * map holds extra library values, which ReadIDSessionInternalStateProxy reads and writes by key.
 * Nothing is synchronized, so a shared instance needs outside coordination.
 */
package nl.galtatia.mrtd.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Everything one document check gathers: the chip read and its result, what was captured and
 * read optically, and details of the app, device and libraries. A session made here is local to
 * the app and gets a random id; a server session takes the server's.
 */
public class ReadIDSession {

    /**
     * Library state kept with the session, see {@link ReadIDSessionInternalStateProxy}.
     */
    final Map<String, Object> internalState = new HashMap<>();

    private String clientId;
    private String deviceId;
    private String instanceId;
    /**
     * Each new instance draws a fresh random UUID string. setSessionId replaces it, and nothing
     * checks the format of the replacement.
     */
    private String sessionId = UUID.randomUUID().toString();
    private String opaqueId;
    /**
     * Starts as FULL until setSessionType changes it.
     */
    private SessionType sessionType = SessionType.FULL;
    /**
     * Created up front, so the reader's callbacks can record into getNfcSession() without a null
     * check.
     */
    private NFCSession nfcSession = new NFCSession();
    /**
     * Every field from here on starts null and is filled only through its setter.
     */
    private DocumentContent documentContent;
    private ConsolidatedIdentityData consolidatedIdentityData;
    private OCRSession ocrSession;
    private App app;
    private Chip chip;
    private DeviceInfo deviceInfo;
    private Lib lib;
    private NFC nfc;
    /**
     * The list is stored as given, not copied, so later changes by the caller show through
     * getExceptions.
     */
    private List<ExceptionLogItem> exceptions;
    private DocumentMetadata documentMetadata;
    private VIZ viz;
    private VIZImages vizImages;
    private API api;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Accepts null, after which getSessionId returns null.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getOpaqueId() {
        return opaqueId;
    }

    public void setOpaqueId(String opaqueId) {
        this.opaqueId = opaqueId;
    }

    public SessionType getSessionType() {
        return sessionType;
    }

    public void setSessionType(SessionType sessionType) {
        this.sessionType = sessionType;
    }

    public NFCSession getNfcSession() {
        return nfcSession;
    }

    /**
     * Replacing the NFCSession drops everything the old one recorded from this session's view, and
     * internalState is left untouched. Passing null brings back the null checks that the up-front
     * instance avoided.
     */
    public void setNfcSession(NFCSession nfcSession) {
        this.nfcSession = nfcSession;
    }

    public DocumentContent getDocumentContent() {
        return documentContent;
    }

    public void setDocumentContent(DocumentContent documentContent) {
        this.documentContent = documentContent;
    }

    public ConsolidatedIdentityData getConsolidatedIdentityData() {
        return consolidatedIdentityData;
    }

    public void setConsolidatedIdentityData(ConsolidatedIdentityData consolidatedIdentityData) {
        this.consolidatedIdentityData = consolidatedIdentityData;
    }

    public OCRSession getOcrSession() {
        return ocrSession;
    }

    public void setOcrSession(OCRSession ocrSession) {
        this.ocrSession = ocrSession;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public Chip getChip() {
        return chip;
    }

    public void setChip(Chip chip) {
        this.chip = chip;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public Lib getLib() {
        return lib;
    }

    public void setLib(Lib lib) {
        this.lib = lib;
    }

    public NFC getNfc() {
        return nfc;
    }

    public void setNfc(NFC nfc) {
        this.nfc = nfc;
    }

    public List<ExceptionLogItem> getExceptions() {
        return exceptions;
    }

    public void setExceptions(List<ExceptionLogItem> exceptions) {
        this.exceptions = exceptions;
    }

    public DocumentMetadata getDocumentMetadata() {
        return documentMetadata;
    }

    public void setDocumentMetadata(DocumentMetadata documentMetadata) {
        this.documentMetadata = documentMetadata;
    }

    public VIZ getViz() {
        return viz;
    }

    public void setViz(VIZ viz) {
        this.viz = viz;
    }

    public VIZImages getVizImages() {
        return vizImages;
    }

    public void setVizImages(VIZImages vizImages) {
        this.vizImages = vizImages;
    }

    public API getApi() {
        return api;
    }

    public void setApi(API api) {
        this.api = api;
    }
}
