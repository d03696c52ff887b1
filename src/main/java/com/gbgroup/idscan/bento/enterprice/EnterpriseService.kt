/*
 * Sends the journey requests to the enterprise server and parses its JSON replies. Every public
 * method names an HTTP method, a path under baseUrl, an optional body and a parser, and hands them
 * with its listener to call. call runs the request on one background thread. It turns a reply
 * below 400 into the parser's result, and anything else, thrown exceptions included, into an
 * error, then posts the listener call to the main looper.
 */
package com.gbgroup.idscan.bento.enterprice

import android.os.Handler
import android.os.Looper
import com.gbgroup.idscan.bento.enterprice.journey.Action
import com.gbgroup.idscan.bento.enterprice.listeners.EnterpriseServiceListener
import com.gbgroup.idscan.bento.enterprice.response.ResponseJourney
import com.gbgroup.idscan.bento.enterprice.response.data.JourneyDefinition
import com.gbgroup.idscan.bento.enterprice.response.data.ResponseVersionInfo
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

/**
 * Client of the enterprise server's journey API: plain JSON under [baseUrl] (which ends with a
 * '/'), authorised with the session token of [credentials]. With [certificates] (PEM), only servers
 * whose chain they sign are trusted. Requests run off the main thread; listeners are called on it.
 */
class EnterpriseService(
    val baseUrl: String?,
    val credentials: Credentials?,
    certificates: List<String> = emptyList()
) {
    /**
     * One worker runs the requests one at a time in submission order, so a request queued after
     * another is sent only once the earlier one has been answered or has failed.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Built once, at construction, so a malformed certificate makes the constructor throw; null
     * leaves each connection's socket factory as the platform set it.
     */
    private val socketFactory: SSLSocketFactory? = if (certificates.isEmpty()) null else trusting(certificates)

    fun getServerInfo(listener: EnterpriseServiceListener<ResponseVersionInfo>) =
        call("GET", "info", null, listener) { ResponseVersionInfo(it.optString("version")) }

    /**
     * Each element of "definitions" needs both "id" and "name"; a missing one throws inside call
     * and is reported as onError with code 0.
     */
    fun getJourneyDefinitions(listener: EnterpriseServiceListener<List<JourneyDefinition>>) =
        call("GET", "journey/definitions", null, listener) { json ->
            val list = json.getJSONArray("definitions")
            (0 until list.length()).map { list.getJSONObject(it) }.map { JourneyDefinition(it.getString("id"), it.getString("name")) }
        }

    fun startJourney(journeyDefinitionId: String, listener: EnterpriseServiceListener<ResponseUpload>) =
        call("POST", "journey/start", JSONObject().put("journeyDefinitionId", journeyDefinitionId), listener, ::toResponseUpload)

    /**
     * Uploads what the step of [action] produced ([content], e.g. an "image" in Base64 JPEG),
     * with the entries the host added to the request.
     */
    fun upload(
        journeyId: String,
        action: Action,
        content: JSONObject,
        additionalData: List<AdditionalDataEntry>,
        listener: EnterpriseServiceListener<ResponseUpload>
    ) {
        val entries = JSONArray()
        additionalData.forEach { entries.put(JSONObject().put("key", it.key).put("value", it.value)) }
        // Adds to the caller's own content object, so after this call it also holds these three
        // keys; the action goes by its enum name, e.g. "SELFIE".
        content.put("journeyId", journeyId).put("action", action.name).put("additionalData", entries)
        call("POST", "journey/upload", content, listener, ::toResponseUpload)
    }

    fun getJourneyResult(journeyId: String, listener: EnterpriseServiceListener<ResponseJourney>) =
        call("GET", "journey/result?journeyId=$journeyId", null, listener) {
            ResponseJourney(it.getString("journeyId"), it.getString("highLevelResult"))
        }

    /** Tells the server that the journey's NFC step read no chip, with the reason ([message]). */
    fun skipNfc(message: String, journeyId: String, listener: EnterpriseServiceListener<Void?>) =
        call("POST", "journey/skipNfc", JSONObject().put("journeyId", journeyId).put("message", message), listener) { null }

    /**
     * nextRequiredAction must match an Action name exactly: "NFC" gives Action.NFC, while an
     * unknown name makes valueOf throw, which call reports as onError(0, ...). Without "entryData"
     * the map is null, not empty.
     */
    private fun toResponseUpload(json: JSONObject): ResponseUpload {
        val fields = json.optJSONObject("entryData")
        return ResponseUpload(
            json.getString("journeyId"),
            Action.valueOf(json.getString("nextRequiredAction")),
            fields?.keys()?.asSequence()?.associateWith { fields.getString(it) }
        )
    }

    private fun <T> call(
        method: String,
        path: String,
        body: JSONObject?,
        listener: EnterpriseServiceListener<T>,
        parse: (JSONObject) -> T
    ) {
        executor.execute {
            val outcome: () -> Unit = try {
                val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
                // The certificates given to the constructor apply only to HTTPS; a plain http
                // baseUrl opens without them.
                if (connection is HttpsURLConnection && socketFactory != null) connection.sslSocketFactory = socketFactory
                connection.requestMethod = method
                connection.setRequestProperty("Authorization", "Bearer ${credentials?.token}")
                if (body != null) {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.outputStream.use { it.write(body.toString().toByteArray()) }
                }
                val code = connection.responseCode
                val stream = if (code < 400) connection.inputStream else connection.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
                if (code < 400) {
                    // Even a success must carry a JSON object: an empty body makes JSONObject
                    // throw, so the call ends in onError(0, ...) although skipNfc's parser ignores
                    // its input.
                    val response = parse(JSONObject(text));
                    { listener.onSuccess(response) }
                } else {
                    // A body such as {"error":"expired"} reports "expired"; a body that is not
                    // JSON or lacks "error" is passed on whole, and a missing stream as an empty
                    // text.
                    val message = runCatching { JSONObject(text).getString("error") }.getOrDefault(text);
                    { listener.onError(code, message) }
                }
            } catch (e: Exception) {
                { listener.onError(0, e.toString()) }
            }
            mainHandler.post(outcome)
        }
    }

    /**
     * Puts each PEM certificate into an empty in-memory key store under cert0, cert1 and so on;
     * the TLS context built from it trusts chains leading to these certificates instead of the
     * system's roots.
     */
    private fun trusting(certificates: List<String>): SSLSocketFactory {
        val store = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null) }
        val factory = CertificateFactory.getInstance("X.509")
        certificates.forEachIndexed { i, pem ->
            store.setCertificateEntry("cert$i", factory.generateCertificate(ByteArrayInputStream(pem.toByteArray())))
        }
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(store) }
        return SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }.socketFactory
    }
}
