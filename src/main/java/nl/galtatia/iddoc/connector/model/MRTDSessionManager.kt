package nl.galtatia.iddoc.connector.model

import android.util.Base64
import com.google.gson.JsonParser
import java.math.BigInteger
import java.net.URL
import java.util.concurrent.CompletableFuture
import net.sf.scuba.smartcards.CommandAPDU
import nl.galtatia.iddoc.connector.MRTDConnectorConfiguration
import nl.galtatia.iddoc.connector.api.Committable
import nl.galtatia.iddoc.connector.api.CompletionHandler
import nl.galtatia.iddoc.connector.http.HttpRequest
import nl.galtatia.iddoc.connector.http.request.HttpRequestBody
import nl.galtatia.iddoc.connector.http.request.JsonRequestPart
import nl.galtatia.iddoc.connector.http.response.HttpResponse
import nl.galtatia.iddoc.connector.http.response.JsonResponse
import nl.galtatia.iddoc.connector.model.JsonUtils.readCertificate
import nl.galtatia.iddoc.connector.model.JsonUtils.readDate
import nl.galtatia.mrtd.BlindedCAParameters
import nl.galtatia.mrtd.util.ErrorHandler
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter

/**
 * Opens, commits and retrieves server sessions. A session is opened with the configuration's
 * access key (POST "session"); the answer gives its id, token, expiry and, optionally, the
 * certificate to encrypt its bodies for and the chip's active authentication challenge. Commit posts the serialized session to "session/commit",
 * encrypted when there is a certificate; retrieve reads the server's copy from "session/{id}".
 * A session's blinded chip authentication challenge comes from "challenge/ca".
 * Handlers are called on the thread that finished the request.
 */
class MRTDSessionManager(val configuration: MRTDConnectorConfiguration) {

    fun createSession(completionHandler: CompletionHandler, errorHandler: ErrorHandler) {
        val request = request("session", JsonRequestPart(mapOf("accessKey" to configuration.accessKey)))
        request.addHeader("Authorization", request.createBearerValue(configuration.accessKey))
        request.execute().andThen({ response ->
            val json = json(response)
            val session = ClientServerReadIDSession(this, json.getString("sessionId"), json.getString("jwt"),
                json.readDate("expiry"), json.readCertificate("certificate"),
                JsonUtils.readString(json, "aaChallenge")?.let { Base64.decode(it, Base64.NO_WRAP) })
            completionHandler.requestSucceeded(session)
        }, errorHandler::onError)
    }

    fun commitSession(session: ClientServerReadIDSession, completionHandler: CompletionHandler, errorHandler: ErrorHandler) {
        if (session.commitStatus != Committable.CommitStatus.UNCOMMITTED) {
            errorHandler.onError(IllegalStateException("Session is already ${session.commitStatus}"))
            return
        }
        session.commitStatus = Committable.CommitStatus.COMMITTING
        val json = ReadIDSessionSerializer.readIDSessionToJson(session, null, configuration)
        val body = MimeRequestCryptoUtil.wrapWithEncryption(JsonRequestPart(JsonParser.parseString(json.toString())), session.certificate)
        sessionRequest(session, "session/commit", body).execute().andThen({ response ->
            json(response)
            session.commitStatus = Committable.CommitStatus.COMMITTED
            completionHandler.requestSucceeded(session)
        }, { error ->
            session.commitStatus = Committable.CommitStatus.UNCOMMITTED
            errorHandler.onError(error)
        })
    }

    /**
     * Reads the server's state of [session]: whether it was committed, and the committed NFC
     * session, which replaces the local one.
     */
    fun retrieveSession(session: ClientServerReadIDSession, completionHandler: CompletionHandler, errorHandler: ErrorHandler) {
        sessionRequest(session, "session/${session.sessionId}", null).execute().andThen({ response ->
            val json = json(response)
            if (json.optBoolean("committed")) {
                session.commitStatus = Committable.CommitStatus.COMMITTED
                json.optJSONObject("session")?.optJSONObject("nfcSession")?.let {
                    session.nfcSession = ClientServerNFCSession.readFrom(it)
                }
            }
            completionHandler.requestSucceeded(session)
        }, errorHandler::onError)
    }

    /**
     * Sends the chip's DG14 (POST "challenge/ca", encrypted as a commit is) for blinded chip
     * authentication. The server keeps the ephemeral private key and answers with the chip key id,
     * the protocol OID, the ephemeral public key and the command wrapped in the session that key
     * derives; an answer without them completes with null.
     */
    fun requestCAChallenge(session: ClientServerReadIDSession, dg14: ByteArray): CompletableFuture<BlindedCAParameters?> {
        val challenge = CompletableFuture<BlindedCAParameters?>()
        val body = MimeRequestCryptoUtil.wrapWithEncryption(JsonRequestPart(mapOf("dg14" to Base64.encodeToString(dg14, Base64.NO_WRAP))), session.certificate)
        sessionRequest(session, "challenge/ca", body).execute().andThen({ response ->
            val json = json(response)
            val decode = { key: String -> Base64.decode(json.getString(key), Base64.NO_WRAP) }
            challenge.complete(if (!json.has("challenge")) null else BlindedCAParameters(BigInteger(json.getString("keyId")),
                json.getString("oid"), JcaPEMKeyConverter().getPublicKey(SubjectPublicKeyInfo.getInstance(decode("ephemeralPublicKey"))),
                CommandAPDU(decode("challenge"))))
        }, { challenge.completeExceptionally(it) })
        return challenge
    }

    private fun request(path: String, body: HttpRequestBody?) =
        HttpRequest(URL(configuration.baseURL, path), configuration, body, "application/json")

    private fun sessionRequest(session: ClientServerReadIDSession, path: String, body: HttpRequestBody?): HttpRequest {
        val request = request(path, body)
        request.addHeader("X-Galtatia-Session-Authorization", request.createBearerValue(session.jwt))
        return request
    }

    private fun json(response: HttpResponse) =
        (response as? JsonResponse)?.json ?: throw IllegalStateException("Unexpected response: expected JSON")
}
