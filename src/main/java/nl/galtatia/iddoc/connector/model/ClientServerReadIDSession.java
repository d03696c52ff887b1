/*
 * Carries one server session through a read. Its package-private constructor links the NFC session
 * to the manager, so a DG14 read asks for a chip authentication challenge under this session, and
 * commit hands the session to the manager, which moves the commit status through setCommitStatus.
 * Metadata calls wrap their arguments in request objects and pass the session and its token to the
 * session service; analytics passes only the token. The token and certificate have package-private
 * getters, which the manager reads for its requests.
 */
package nl.galtatia.iddoc.connector.model;

import java.security.cert.Certificate;
import java.util.Date;

import nl.galtatia.iddoc.connector.api.AnalyticsSender;
import nl.galtatia.iddoc.connector.api.Committable;
import nl.galtatia.iddoc.connector.api.CompletionHandler;
import nl.galtatia.iddoc.connector.api.MetadataRetriever;
import nl.galtatia.iddoc.connector.dto.DeviceNFCLocationRequest;
import nl.galtatia.iddoc.connector.dto.EDLDocumentInfoRequest;
import nl.galtatia.iddoc.connector.dto.ICAODocumentInfoRequest;
import nl.galtatia.logging.data.LogMessage;
import nl.galtatia.mrtd.model.ReadIDSession;
import nl.galtatia.mrtd.util.ErrorHandler;
import nl.galtatia.mrtd.util.SuccessHandler;

/**
 * A session opened on the server by {@link MRTDSessionManager}: it holds the session's token
 * (sent with each request of the session), its expiry and the certificate its bodies are
 * encrypted for. Metadata and analytics go through its {@link SessionService}; commit sends the
 * whole session once.
 */
public class ClientServerReadIDSession extends ReadIDSession implements Committable, MetadataRetriever, AnalyticsSender {

    private final MRTDSessionManager manager;
    private final SessionService sessionService;
    private final String jwt;
    private final Date expiry;
    private final Certificate certificate;
    /**
     * Starts as UNCOMMITTED. The manager sets COMMITTING before sending, COMMITTED on success and
     * UNCOMMITTED again on failure, so a failed commit can be retried.
     */
    private CommitStatus commitStatus = CommitStatus.UNCOMMITTED;

    ClientServerReadIDSession(MRTDSessionManager manager, String sessionId, String jwt, Date expiry, Certificate certificate,
                              byte[] aaChallenge) {
        this.manager = manager;
        this.sessionService = new SessionService(manager.getConfiguration(), certificate);
        this.jwt = jwt;
        this.expiry = expiry;
        this.certificate = certificate;
        setSessionId(sessionId);
        // The lambda captures this session, so the challenge request carries this session's token
        // and is encrypted for its certificate.
        setNfcSession(new ClientServerNFCSession(aaChallenge, dg14 -> manager.requestCAChallenge(this, dg14)));
    }

    /**
     * A null expiry never counts as expired. For example, an expiry of 10:00 checked at 10:01
     * returns true.
     */
    public boolean isExpired() {
        return expiry != null && expiry.before(new Date());
    }

    String getJwt() {
        return jwt;
    }

    Certificate getCertificate() {
        return certificate;
    }

    @Override
    public CommitStatus getCommitStatus() {
        return commitStatus;
    }

    void setCommitStatus(CommitStatus commitStatus) {
        this.commitStatus = commitStatus;
    }

    @Override
    public void commit(CompletionHandler completionHandler, ErrorHandler errorHandler) {
        // The manager answers with an IllegalStateException unless the status is UNCOMMITTED, so a
        // second commit fails while the first is running.
        manager.commitSession(this, completionHandler, errorHandler);
    }

    @Override
    public void getDeviceNFCLocation(String manufacturer, String model, SuccessHandler<Integer> successHandler, ErrorHandler errorHandler) {
        sessionService.getDeviceLocation(this, jwt, new DeviceNFCLocationRequest(manufacturer, model), successHandler, errorHandler);
    }

    @Override
    public void getICAODocumentInfo(String documentCode, String issuingCountry, String dateOfBirth, String dateOfExpiry,
                                    SuccessHandler<byte[]> successHandler, ErrorHandler errorHandler) {
        sessionService.getIcaoDocumentInfo(this, jwt, new ICAODocumentInfoRequest(documentCode, issuingCountry, dateOfBirth, dateOfExpiry),
                successHandler::onSuccess, errorHandler);
    }

    @Override
    public void getEDLDocumentInfo(String documentCode, String issuingCountry, String version,
                                   SuccessHandler<byte[]> successHandler, ErrorHandler errorHandler) {
        sessionService.getEdlDocumentInfo(this, jwt, new EDLDocumentInfoRequest(documentCode, issuingCountry, version),
                successHandler::onSuccess, errorHandler);
    }

    @Override
    public void sendAnalytics(LogMessage logMessage) {
        // No session is passed here, only the token.
        sessionService.logAnalytics(jwt, logMessage);
    }
}
