/*
 * Stand-in for the enterprise server, which cannot be had here: a small HTTPS server on 127.0.0.1
 * (port from the setting standin.port, 0 for any) serving the journey API that
 * com.gbgroup.idscan.bento.enterprice.EnterpriseService calls. It keeps journey definitions
 * (ordered actions) and journeys, stores each upload, advances the journey, answers with the next
 * action and, once a document side is uploaded, the applicant's fields it was started with.
 * Its key pair and certificate are made at start; clients trust it through clientContext() or the
 * PEM file named by the setting standin.certFile.
 */
package standin;

import com.google.gson.JsonArray;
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
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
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

public class StandInServer {
    private static final String HOST = "127.0.0.1";

    /** A journey in progress: its definition's actions, the step reached, what each step stored. */
    public static class Journey {
        final String id;
        final List<String> actions;
        int step;
        final List<JsonObject> uploads = new ArrayList<>();
        final Map<String, String> entryData = new LinkedHashMap<>();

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
    }

    private final HttpsServer server;
    private final X509Certificate certificate;
    private final Map<String, String> applicant;
    private final Map<String, String> definitionNames = new LinkedHashMap<>();
    private final Map<String, List<String>> definitions = new ConcurrentHashMap<>();
    private final Map<String, Journey> journeys = new ConcurrentHashMap<>();

    /** Starts at once; [applicant] holds the fields returned as "ExtractedFields.<key>". */
    public StandInServer(int port, Map<String, String> applicant) throws Exception {
        this.applicant = applicant;
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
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
        String query = exchange.getRequestURI().getQuery();
        JsonObject response;
        int status = 200;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            response = route(path, query, body);
        } catch (NotFound e) {
            status = 404;
            response = error(e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            response = error(e.toString());
        }
        byte[] bytes = response.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private JsonObject route(String path, String query, JsonObject body) {
        switch (path) {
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
            case "journey/result": {
                Journey journey = find(query.substring("journeyId=".length()));
                if (!journey.nextAction().equals("NONE")) throw new IllegalStateException("Journey not finished");
                JsonObject result = new JsonObject();
                result.addProperty("journeyId", journey.id);
                result.addProperty("highLevelResult", "Passed");
                return result;
            }
            default:
                throw new NotFound("No route " + path);
        }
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
     * FRONT_SIDE then SELFIE.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> applicant = new LinkedHashMap<>();
        applicant.put("DocumentNumber", System.getProperty("standin.documentNumber", "L898902C3"));
        applicant.put("BirthDate", System.getProperty("standin.birthDate", "1974-08-12"));
        applicant.put("ExpiryDate", System.getProperty("standin.expiryDate", "2032-04-15"));
        applicant.put("DocumentType", System.getProperty("standin.documentType", "Passport"));
        StandInServer server = new StandInServer(Integer.getInteger("standin.port", 8443), applicant);
        server.addDefinition("front-selfie", "Document and selfie", "FRONT_SIDE", "SELFIE");
        Files.writeString(Paths.get(System.getProperty("standin.certFile", "target/standin-cert.pem")), server.certificatePem());
        System.out.println("Stand-in enterprise server at " + server.baseUrl());
    }
}
