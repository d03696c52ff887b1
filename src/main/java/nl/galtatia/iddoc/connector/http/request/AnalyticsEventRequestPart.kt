/*
 * Wraps one log message in a single analytics event and writes it as a UTF-8 JSON array request
 * body. The event is built once at construction, so its timestamp is the construction time and
 * repeated writes send identical JSON. Each write builds a Gson whose byte-array adapter turns
 * ByteArray fields into Base64 strings.
 */
package nl.galtatia.iddoc.connector.http.request

import android.util.Base64
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.io.OutputStream
import java.lang.reflect.Type
import java.nio.charset.StandardCharsets
import nl.galtatia.logging.data.LogMessage
import nl.galtatia.logging.data.ReadIDAnalyticsEvent

internal class AnalyticsEventRequestPart(logMessage: LogMessage) : HttpRequestBody {
    /**
     * The event id comes from the message identifier, and the list holds exactly one element, so
     * the body is always a one-item JSON array.
     */
    private val events = listOf(
        ReadIDAnalyticsEvent(logMessage.identifier.toString(), "1", System.currentTimeMillis(), "LogMessage", logMessage)
    )

    override fun getHeaders(): Map<String, String> = mapOf("Content-Type" to "application/json")

    override fun writeBody(outputStream: OutputStream) {
        val json = createGson().toJson(events)
        val bytes = json.toByteArray(StandardCharsets.UTF_8)
        outputStream.write(bytes)
    }

    private fun createGson(): Gson = GsonBuilder().registerTypeHierarchyAdapter(ByteArray::class.java, Base64ByteArrayAdapter()).create()

    /**
     * NO_WRAP is used in both directions so encoded strings carry no line breaks.
     */
    private class Base64ByteArrayAdapter : JsonSerializer<ByteArray>, JsonDeserializer<ByteArray> {
        override fun deserialize(json: JsonElement, type: Type?, context: JsonDeserializationContext?): ByteArray {
            return Base64.decode(json.asString, Base64.NO_WRAP)
        }

        override fun serialize(src: ByteArray, type: Type?, context: JsonSerializationContext?): JsonElement {
            return JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP))
        }
    }
}
