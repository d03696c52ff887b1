/*
 * Stand-in for the enterprise server, which cannot be had here: a small HTTPS server on 127.0.0.1
 * (port from the setting standin.port, 0 for any) serving the journey API that
 * com.gbgroup.idscan.bento.enterprice.EnterpriseService calls. It keeps journey definitions
 * (ordered actions) and journeys, stores each upload, advances the journey, answers with the next
 * action and, once a document side is uploaded, the applicant's fields it was started with. An NFC
 * skip is stored with its message; the NFC step's upload that follows it advances the journey.
 * Its key pair and certificate are made at start; clients trust it through clientContext() or the
 * PEM file named by the setting standin.certFile.
 * It also stands in for the ReadID server the NFC read talks to, at its root and under
 * idscanenterprisesvc/odata/v1/ODataServlet/: it opens sessions for an access key (token, expiry,
 * its certificate for CMS-encrypted bodies, an active authentication challenge), stores committed
 * sessions, answers the verify-token and verification polls from a session's state, serves the
 * device NFC locations and document information it holds and keeps the analytics events posted.
 * For blinded chip authentication it derives the parameters from the DG14 a session sends and
 * keeps their ephemeral private key with the session.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import nl.galtatia.mrtd.BlindedCAParameters;
import nl.galtatia.mrtd.BlindedCAProtocol;
import org.jmrtd.lds.icao.DG14File;

public class StandInServer {
    private static final String HOST = "127.0.0.1";

    /** A journey in progress: its definition's actions, the step reached, what each step stored. */
    public static class Journey {
        final String id;
        final List<String> actions;
        int step;
        final List<JsonObject> uploads = new ArrayList<>();
        final Map<String, String> entryData = new LinkedHashMap<>();
        final List<String> nfcSkips = new ArrayList<>();

        Journey(String id, List<String> actions) {
            this.id = id;
            this.actions = actions;
        }

        String nextAction() {
            return step < actions.size() ? actions.get(step) : "NONE";
        }

        public List<JsonObject> uploads() {
            return uploads;
        }

        /** The messages of the NFC skips the journey was sent. */
        public List<String> nfcSkips() {
            return nfcSkips;
        }
    }

    /**
     * A ReadID session: its token and expiry, the active authentication challenge it gave, the
     * ephemeral private key of the chip authentication parameters it gave, the session committed
     * to it, its verify polls.
     */
    public static class ReadIdSession {
        final String id = UUID.randomUUID().toString();
        final String jwt = UUID.randomUUID().toString();
        final byte[] aaChallenge = new byte[8];
        PrivateKey caPrivateKey;
        long expiry;
        JsonObject committed;
        final int pollsBeforeVerified;
        int polls;

        ReadIdSession(long expiry, int pollsBeforeVerified) {
            this.expiry = expiry;
            this.pollsBeforeVerified = pollsBeforeVerified;
            new java.security.SecureRandom().nextBytes(aaChallenge);
        }

        /** Counts a verify poll; true once the session is committed and enough polls were made. */
        boolean verified() {
            if (committed == null) return false;
            polls++;
            return pollsBeforeVerified >= 0 && polls > pollsBeforeVerified;
        }

        String verifyToken() {
            return "vt-" + id;
        }

        public byte[] aaChallenge() {
            return aaChallenge;
        }

        public PrivateKey caPrivateKey() {
            return caPrivateKey;
        }

        public JsonObject committed() {
            return committed;
        }

        /** Makes the session expire now. */
        public void expire() {
            expiry = 0;
        }
    }

    private static final String READ_ID_PREFIX = "idscanenterprisesvc/odata/v1/ODataServlet/";
    private final HttpsServer server;
    private final X509Certificate certificate;
    private final PrivateKey privateKey;
    private final Map<String, String> applicant;
    private final Map<String, String> definitionNames = new LinkedHashMap<>();
    private final Map<String, List<String>> definitions = new ConcurrentHashMap<>();
    private final Map<String, Journey> journeys = new ConcurrentHashMap<>();
    private final Map<String, ReadIdSession> readIdSessions = new ConcurrentHashMap<>();
    private final Map<String, Integer> deviceLocations = new ConcurrentHashMap<>();
    private final Map<String, byte[]> documentInfo = new ConcurrentHashMap<>();
    private final List<JsonElement> analyticsEvents = Collections.synchronizedList(new ArrayList<>());
    private int verifyAfterPolls = Integer.getInteger("standin.verifyAfterPolls", 1);
    private final long sessionMinutes = Long.getLong("standin.sessionMinutes", 30);

    /** Starts at once; [applicant] holds the fields returned as "ExtractedFields.<key>". */
    public StandInServer(int port, Map<String, String> applicant) throws Exception {
        this.applicant = applicant;
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        privateKey = keys.getPrivate();
        X500Name name = new X500Name("CN=" + HOST);
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now),
                new Date(now - 60_000), new Date(now + 86_400_000L), name, keys.getPublic());
        builder.addExtension(Extension.subjectAlternativeName, false,
                new GeneralNames(new GeneralName(GeneralName.iPAddress, HOST)));
        certificate = new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("server", keys.getPrivate(), new char[0], new X509Certificate[]{certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, new char[0]);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(HOST, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::handle);
        server.createContext(LOG_PATH, this::handleLog);
        server.start();
    }

    public void addDefinition(String id, String name, String... actions) {
        definitionNames.put(id, name);
        definitions.put(id, List.of(actions));
    }

    public String baseUrl() {
        return "https://" + HOST + ":" + server.getAddress().getPort() + "/";
    }

    public Journey journey(String id) {
        return journeys.get(id);
    }

    public ReadIdSession readIdSession(String id) {
        return readIdSessions.get(id);
    }

    /** Verify polls of sessions opened from now on answer "not ready" this often (-1: always). */
    public void verifyAfterPolls(int polls) {
        verifyAfterPolls = polls;
    }

    /** The antenna location index answered for a device. */
    public void addDeviceLocation(String manufacturer, String model, int index) {
        deviceLocations.put(manufacturer + "|" + model, index);
    }

    /**
     * The document information answered for kind "icao" (document code, country, birth and expiry
     * dates) or "edl" (document code, country, version).
     */
    public void addDocumentInfo(String kind, byte[] data, String... key) {
        documentInfo.put(kind + "|" + String.join("|", key), data);
    }

    public List<JsonElement> analyticsEvents() {
        return analyticsEvents;
    }

    /** A client context that trusts this server's certificate. */
    public SSLContext clientContext() throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", certificate);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    public String certificatePem() throws Exception {
        return "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
    }

    // The logging acceptor: a read's log message is posted as one JSON object to LOG_PATH and kept.
    public static final String LOG_PATH = "/log";
    private final List<JsonObject> logMessages = Collections.synchronizedList(new ArrayList<>());

    public List<JsonObject> logMessages() {
        return logMessages;
    }

    private void handleLog(HttpExchange exchange) throws IOException {
        int status = 204;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
            } else {
                logMessages.add(JsonParser.parseString(text).getAsJsonObject());
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if (path.startsWith(READ_ID_PREFIX)) path = path.substring(READ_ID_PREFIX.length());
        String query = exchange.getRequestURI().getQuery();
        Object response;
        int status = 200;
        try {
            byte[] raw = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.contains("-encrypted")) raw = decrypt(raw);
            String text = new String(raw, StandardCharsets.UTF_8);
            JsonElement element = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            JsonObject body = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
            String auth = exchange.getRequestHeaders().getFirst("X-Galtatia-Session-Authorization");
            response = route(path, query, body, element, auth);
        } catch (NotFound e) {
            status = 404;
            response = error(e.getMessage());
        } catch (Unauthorized e) {
            status = 401;
            response = error(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            response = error(e.toString());
        }
        byte[] bytes = response instanceof byte[] ? (byte[]) response : response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response instanceof byte[] ? "application/octet-stream"
                : response instanceof String ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }

    private static class Unauthorized extends RuntimeException {
        Unauthorized(String message) {
            super(message);
        }
    }

    /** Opens a CMS EnvelopedData body encrypted for this server's certificate. */
    private byte[] decrypt(byte[] data) {
        try {
            RecipientInformation recipient = new CMSEnvelopedDataParser(data).getRecipientInfos().getRecipients().iterator().next();
            return recipient.getContent(new JceKeyTransEnvelopedRecipient(privateKey).setProvider(new BouncyCastleProvider()));
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot decrypt body", e);
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private Object route(String path, String query, JsonObject body, JsonElement element, String auth) {
        if (path.startsWith("session/") && !path.equals("session/commit")) {
            ReadIdSession session = authorized(auth);
            if (!session.id.equals(path.substring("session/".length()))) throw new Unauthorized("Not this session's token");
            JsonObject result = new JsonObject();
            result.addProperty("sessionId", session.id);
            result.addProperty("committed", session.committed != null);
            if (session.committed != null) result.add("session", session.committed);
            return result;
        }
        if (path.startsWith("verifyOnfido/")) return onfido(readIdSession(path.substring("verifyOnfido/".length()), true));
        if (path.startsWith("verifyVeriff/")) return veriff(readIdSession(path.substring("verifyVeriff/".length()), false), query);
        switch (path) {
            case "session": {
                String accessKey = body.has("accessKey") ? body.get("accessKey").getAsString() : "";
                if (accessKey.isEmpty()) throw new Unauthorized("No access key");
                ReadIdSession session = new ReadIdSession(System.currentTimeMillis() + sessionMinutes * 60_000, verifyAfterPolls);
                readIdSessions.put(session.id, session);
                JsonObject result = new JsonObject();
                result.addProperty("sessionId", session.id);
                result.addProperty("jwt", session.jwt);
                result.addProperty("aaChallenge", Base64.getEncoder().encodeToString(session.aaChallenge));
                result.addProperty("expiry", java.time.Instant.ofEpochMilli(session.expiry).truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
                try {
                    result.addProperty("certificate", Base64.getEncoder().encodeToString(certificate.getEncoded()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                return result;
            }
            case "session/commit": {
                ReadIdSession session = authorized(auth);
                if (session.committed != null) throw new IllegalStateException("Session already committed");
                session.committed = body.getAsJsonObject("session");
                JsonObject result = new JsonObject();
                result.addProperty("sessionId", session.id);
                result.addProperty("committed", true);
                return result;
            }
            case "verifyToken": {
                ReadIdSession session = readIdSession(body.get("sessionID").getAsString(), true);
                JsonObject result = new JsonObject();
                if (session.verified()) tokenFields(session, result);
                return result;
            }
            case "validateVerifyToken":
                return validation(readIdSession(body.get("sessionID").getAsString(), true), body);
            case "iproov/api/v2/verifyToken":
            case "iproov/api/v2/validateVerifyToken": {
                ReadIdSession session = readIdSession(body.get("sessionID").getAsString(), false);
                if (session == null) return orchestrationError(body.get("sessionID").getAsString());
                boolean verified = session.verified();
                JsonObject result = new JsonObject();
                result.addProperty("state", verified ? "COMPLETED" : "PENDING");
                if (verified && path.endsWith("/verifyToken")) {
                    result.addProperty("pod", "stand-in");
                    result.add("iproovResponse", tokenFields(session, new JsonObject()));
                } else if (verified) {
                    result.add("iproovResponse", validation(session, body));
                }
                return result;
            }
            case "challenge/ca": {
                ReadIdSession session = authorized(auth);
                BlindedCAProtocol.CAParameters parameters;
                try {
                    parameters = BlindedCAProtocol.generateParameters(new DG14File(new ByteArrayInputStream(Base64.getDecoder().decode(body.get("dg14").getAsString()))), null);
                } catch (IOException e) {
                    throw new IllegalArgumentException("Not a DG14", e);
                }
                JsonObject result = new JsonObject();
                if (parameters == null) return result;
                session.caPrivateKey = parameters.getEphemeralPrivateKey();
                BlindedCAParameters blinded = parameters.getBlindedCAParameters();
                result.addProperty("keyId", blinded.getKeyId().toString());
                result.addProperty("oid", blinded.getOid());
                result.addProperty("ephemeralPublicKey", Base64.getEncoder().encodeToString(blinded.getEphemeralPublicKey().getEncoded()));
                result.addProperty("challenge", Base64.getEncoder().encodeToString(blinded.getChallenge().getBytes()));
                return result;
            }
            case "metadata/device/nfclocation": {
                authorized(auth);
                Integer index = deviceLocations.get(body.get("manufacturer").getAsString() + "|" + body.get("model").getAsString());
                if (index == null) throw new NotFound("No location for this device");
                return index.toString();
            }
            case "metadata/document/icao/information":
            case "metadata/document/edl/information": {
                authorized(auth);
                String kind = path.split("/")[2];
                String[] fields = kind.equals("icao") ? new String[]{"documentCode", "issuingCountry", "dateOfBirth", "dateOfExpiry"}
                        : new String[]{"documentCode", "issuingCountry", "version"};
                StringBuilder key = new StringBuilder(kind);
                for (String field : fields) {
                    key.append('|').append(body.has(field) && !body.get(field).isJsonNull() ? body.get(field).getAsString() : "");
                }
                byte[] data = documentInfo.get(key.toString());
                if (data == null) throw new NotFound("No information for this document");
                return data;
            }
            case "analytics/events":
                authorized(auth);
                element.getAsJsonArray().forEach(analyticsEvents::add);
                return new JsonObject();
            case "info": {
                JsonObject info = new JsonObject();
                info.addProperty("version", "stand-in 1.0");
                return info;
            }
            case "journey/definitions": {
                JsonArray list = new JsonArray();
                definitionNames.forEach((id, name) -> {
                    JsonObject definition = new JsonObject();
                    definition.addProperty("id", id);
                    definition.addProperty("name", name);
                    list.add(definition);
                });
                JsonObject result = new JsonObject();
                result.add("definitions", list);
                return result;
            }
            case "journey/start": {
                String definitionId = body.get("journeyDefinitionId").getAsString();
                List<String> actions = definitions.get(definitionId);
                if (actions == null) throw new NotFound("Unknown journey definition " + definitionId);
                Journey journey = new Journey(UUID.randomUUID().toString(), actions);
                journeys.put(journey.id, journey);
                return progress(journey);
            }
            case "journey/upload": {
                Journey journey = find(body.get("journeyId").getAsString());
                String action = body.get("action").getAsString();
                if (!action.equals(journey.nextAction())) {
                    throw new IllegalStateException("Expected " + journey.nextAction() + ", got " + action);
                }
                journey.uploads.add(body);
                journey.step++;
                if (action.equals("FRONT_SIDE") || action.equals("BACK_SIDE")) {
                    applicant.forEach((key, value) -> journey.entryData.put("ExtractedFields." + key, value));
                }
                return progress(journey);
            }
            case "journey/skipNfc": {
                Journey journey = find(body.get("journeyId").getAsString());
                if (!journey.nextAction().equals("NFC")) throw new IllegalStateException("No NFC step to skip");
                journey.nfcSkips.add(body.get("message").getAsString());
                return new JsonObject();
            }
            case "journey/result": {
                Journey journey = find(query.substring("journeyId=".length()));
                if (!journey.nextAction().equals("NONE")) throw new IllegalStateException("Journey not finished");
                JsonObject result = new JsonObject();
                result.addProperty("journeyId", journey.id);
                // Every finished journey is answered "Passed" here, whatever was uploaded, whereas
                // the server this imitates decides the result by checking the uploaded documents.
                result.addProperty("highLevelResult", "Passed");
                return result;
            }
            default:
                throw new NotFound("No route " + path);
        }
    }

    /** The session whose token the header carries; unknown or expired tokens are refused. */
    private ReadIdSession authorized(String auth) {
        String jwt = auth == null ? "" : auth.replaceFirst("^Bearer ", "");
        for (ReadIdSession session : readIdSessions.values()) {
            if (session.jwt.equals(jwt)) {
                if (session.expiry < System.currentTimeMillis()) throw new Unauthorized("Session expired");
                return session;
            }
        }
        throw new Unauthorized("Unknown session token");
    }

    private ReadIdSession readIdSession(String id, boolean required) {
        ReadIdSession session = readIdSessions.get(id);
        if (session == null && required) throw new NotFound("Unknown session " + id);
        return session;
    }

    private static JsonObject tokenFields(ReadIdSession session, JsonObject result) {
        result.addProperty("verifyToken", session.verifyToken());
        result.addProperty("riskProfile", "LOW");
        result.addProperty("attemptsLeft", 3);
        return result;
    }

    /** Checked once the session is verified; passed when the token is the session's. */
    private static JsonObject validation(ReadIdSession session, JsonObject body) {
        JsonObject result = new JsonObject();
        boolean checked = session.verified();
        result.addProperty("checked", checked);
        if (checked) {
            boolean passed = session.verifyToken().equals(body.get("verifyToken").getAsString());
            result.addProperty("verifyToken", body.get("verifyToken").getAsString());
            result.addProperty("attemptsLeft", passed ? 3 : 2);
            result.addProperty("frameAvailable", true);
            result.addProperty("passed", passed);
            result.addProperty("reason", passed ? "" : "Verify token does not match");
        }
        return result;
    }

    private static JsonObject orchestrationError(String sessionId) {
        JsonObject reason = new JsonObject();
        reason.addProperty("reason", "NOT_FOUND");
        reason.addProperty("message", "No session " + sessionId);
        JsonArray errors = new JsonArray();
        errors.add(reason);
        JsonObject error = new JsonObject();
        error.addProperty("code", 404);
        error.addProperty("message", "Unknown session");
        error.add("errors", errors);
        JsonObject result = new JsonObject();
        result.addProperty("state", "ERROR");
        result.add("error", error);
        return result;
    }

    private static JsonObject onfido(ReadIdSession session) {
        JsonObject check = new JsonObject();
        check.addProperty("status", session.committed != null ? "complete" : "in_progress");
        // Here any committed session's check reads "clear", whereas Onfido sets the result from
        // what its reports found.
        if (session.committed != null) check.addProperty("result", "clear");
        JsonObject result = new JsonObject();
        result.add("check", check);
        result.add("report", check.deepCopy());
        return result;
    }

    private static JsonObject veriff(ReadIdSession session, String query) {
        if (session == null) return orchestrationError("");
        JsonObject result = new JsonObject();
        result.addProperty("state", session.committed != null ? "COMPLETED" : "PENDING");
        if (query != null && query.startsWith("submissionId=")) {
            result.addProperty("submissionId", java.net.URLDecoder.decode(query.substring("submissionId=".length()), StandardCharsets.UTF_8));
        }
        if (session.committed != null) {
            JsonObject verification = new JsonObject();
            // Here any committed session is answered "approved", whereas Veriff's decision depends
            // on its review of the submission.
            verification.addProperty("status", "approved");
            JsonObject veriffResponse = new JsonObject();
            veriffResponse.addProperty("status", "success");
            veriffResponse.addProperty("code", 9001);
            veriffResponse.addProperty("message", "Approved");
            veriffResponse.add("verification", verification);
            result.add("veriffResponse", veriffResponse);
        }
        return result;
    }

    private Journey find(String journeyId) {
        Journey journey = journeys.get(journeyId);
        if (journey == null) throw new NotFound("Unknown journey " + journeyId);
        return journey;
    }

    private static JsonObject progress(Journey journey) {
        JsonObject response = new JsonObject();
        response.addProperty("journeyId", journey.id);
        response.addProperty("nextRequiredAction", journey.nextAction());
        JsonObject entryData = new JsonObject();
        journey.entryData.forEach(entryData::addProperty);
        response.add("entryData", entryData);
        return response;
    }

    /**
     * Runs the stand-in until stopped. Settings: standin.port (default 8443), standin.certFile
     * (where the certificate's PEM is written), standin.documentNumber, standin.birthDate,
     * standin.expiryDate (yyyy-MM-dd) and standin.documentType; definition "front-selfie" asks for
     * FRONT_SIDE then SELFIE, "front-nfc" FRONT_SIDE then NFC, "full" FRONT_SIDE, BACK_SIDE,
     * PROOF_OF_ADDRESS, ADDRESS then SELFIE. For ReadID sessions:
     * standin.verifyAfterPolls (verify polls answered "not ready" after commit, default 1, -1 for
     * always) and standin.sessionMinutes (default 30).
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> applicant = new LinkedHashMap<>();
        applicant.put("DocumentNumber", System.getProperty("standin.documentNumber", "L898902C3"));
        applicant.put("BirthDate", System.getProperty("standin.birthDate", "1974-08-12"));
        applicant.put("ExpiryDate", System.getProperty("standin.expiryDate", "2032-04-15"));
        applicant.put("DocumentType", System.getProperty("standin.documentType", "Passport"));
        StandInServer server = new StandInServer(Integer.getInteger("standin.port", 8443), applicant);
        server.addDefinition("front-selfie", "Document and selfie", "FRONT_SIDE", "SELFIE");
        server.addDefinition("front-nfc", "Document and chip", "FRONT_SIDE", "NFC");
        server.addDefinition("full", "Document, address and selfie", "FRONT_SIDE", "BACK_SIDE", "PROOF_OF_ADDRESS", "ADDRESS", "SELFIE");
        Files.writeString(Paths.get(System.getProperty("standin.certFile", "target/standin-cert.pem")), server.certificatePem());
        System.out.println("Stand-in enterprise server at " + server.baseUrl());
    }
}
