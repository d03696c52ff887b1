package nl.galtatia.iddoc.connector.model

import android.util.Base64
import java.util.concurrent.Future
import nl.galtatia.iddoc.connector.data.ActiveAuthenticationChallengeProvider
import nl.galtatia.iddoc.connector.data.ChipAuthenticationChallengeProvider
import nl.galtatia.mrtd.BlindedCAParameters
import nl.galtatia.mrtd.model.DocumentType
import nl.galtatia.mrtd.model.NFCSession
import org.json.JSONArray
import org.json.JSONObject

/**
 * The NFC session of a server session. It writes what the chip gave (document type, EF.COM,
 * EF.SOd, each data group in Base64, the failed data groups, features) for the server to check,
 * and is rebuilt from the server's copy when the session is retrieved. The active authentication
 * challenge is the one the server gave when the session was opened; the chip authentication
 * challenge is asked of the server with the chip's DG14 through [caChallenges] as soon as DG14 is
 * read, and awaited when chip authentication runs.
 */
class ClientServerNFCSession(
    override val aaChallenge: ByteArray? = null,
    private val caChallenges: ((ByteArray) -> Future<BlindedCAParameters?>)? = null
) : NFCSession(), NFCSessionJsonWriter, ActiveAuthenticationChallengeProvider, ChipAuthenticationChallengeProvider {
    private var caChallenge: Future<BlindedCAParameters?>? = null

    override fun requestCAChallenge(dg14: ByteArray) {
        caChallenge = caChallenges?.invoke(dg14)
    }

    override fun getCAChallenge(dg14: ByteArray): BlindedCAParameters? {
        if (caChallenge == null) requestCAChallenge(dg14)
        return caChallenge?.get()
    }

    override fun writeTo(json: JSONObject) {
        JsonUtils.putString(json, "documentType", documentType?.name)
        JsonUtils.putString(json, "com", com?.let { encode(it) })
        JsonUtils.putString(json, "sod", sod?.let { encode(it) })
        val dataGroups = JSONObject()
        getDataGroups().forEach { (number, bytes) -> dataGroups.put(number.toString(), encode(bytes)) }
        JsonUtils.putNonEmptyObject(json, "dataGroups", dataGroups)
        JsonUtils.putNonEmptyArray(json, "failedDataGroups", JsonUtils.toJsonArray(failedDataGroups))
        JsonUtils.putNonEmptyArray(json, "features", JsonUtils.toJsonArray(features))
        JsonUtils.putBoolean(json, "BACFailed", isBACFailed)
    }

    private fun encode(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    companion object {
        /**
         * Rebuilds a session from what [writeTo] wrote.
         */
        fun readFrom(json: JSONObject): ClientServerNFCSession {
            val session = ClientServerNFCSession()
            JsonUtils.readString(json, "documentType")?.let { session.onDocumentStart(DocumentType.valueOf(it)) }
            if (json.optBoolean("BACFailed")) {
                session.onBACFailed()
            }
            json.optJSONObject("dataGroups")?.let { dataGroups ->
                for (key in dataGroups.keys()) {
                    session.onDGFinished(key.toInt(), Base64.decode(dataGroups.getString(key), Base64.NO_WRAP))
                }
            }
            val failed = json.optJSONArray("failedDataGroups") ?: JSONArray()
            for (i in 0 until failed.length()) {
                session.onDGFailed(failed.getInt(i))
            }
            val features = json.optJSONArray("features")?.let { array -> (0 until array.length()).map { array.getString(it) } }.orEmpty()
            session.onFeaturesDiscovered("AA" in features, "ICAO_MRTD" in features, "EU_EDL" in features, "EAC_CA" in features, "PACE" in features)
            val decode = { key: String -> JsonUtils.readString(json, key)?.let { Base64.decode(it, Base64.NO_WRAP) } }
            if (!json.isNull("sod") || !json.isNull("com")) {
                session.onSODFinished(decode("sod"), decode("com"))
            }
            return session
        }
    }
}
