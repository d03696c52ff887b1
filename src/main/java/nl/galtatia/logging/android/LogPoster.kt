/*
 * Serializes a LogMessage to JSON with Gson and posts it over HTTP to the endpoint held in
 * LoggerConfiguration. sendAnalytics turns the message into a JSON string and hands it to postLog.
 * postLog opens a connection, writes the body and reads the response code, and it writes failures
 * to the Android log instead of throwing them. Sending needs a Gson instance, which exists only if
 * logging was enabled when this object was built and Gson creation succeeded.
 */
package nl.galtatia.logging.android

import android.util.Base64
import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.io.BufferedOutputStream
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets
import java.util.ConcurrentModificationException
import nl.galtatia.logging.data.LogMessage

class LogPoster {

    /**
     * Built once at construction: if isEnabled is false at that moment, gson stays null and
     * sendAnalytics sends nothing, even after logging is enabled later.
     */
    private val gson = if (LoggerConfiguration.isEnabled) createGson() else null

    private fun createGson(): Gson? {
        return try {
            val gsonBuilder = GsonBuilder()
            // A hierarchy adapter makes every byte array field come out as one Base64 string
            // instead of a JSON array of numbers.
            gsonBuilder.registerTypeHierarchyAdapter(ByteArray::class.java, Base64Adapter())
            gsonBuilder.create()
        } catch (e: Exception) {
            Log.w(TAG, "LogPoster.createGson: Unable to create GSON object", e)
            null
        }
    }

    private class Base64Adapter : JsonSerializer<ByteArray>, JsonDeserializer<ByteArray> {

        override fun deserialize(json: JsonElement, type: Type, context: JsonDeserializationContext): ByteArray {
            return Base64.decode(json.asString, Base64.NO_WRAP)
        }

        override fun serialize(src: ByteArray, type: Type, context: JsonSerializationContext): JsonElement {
            return JsonPrimitive(Base64.encodeToString(src, Base64.NO_WRAP))
        }
    }

    fun postLog(log: String) {
        var connection: HttpURLConnection? = null

        try {
            val url = LoggerConfiguration.url!!
            connection = url.openConnection() as HttpURLConnection
            val body = log.toByteArray(StandardCharsets.UTF_8)
            connection.doOutput = true
            connection.setRequestProperty("accept", "application/json")
            connection.setRequestProperty("Content-Type", "application/json")
            // Fixed-length mode streams the body instead of buffering it, so the declared size
            // must equal the bytes written; that is the UTF-8 byte count, not the string length.
            connection.setFixedLengthStreamingMode(body.size)
            BufferedOutputStream(connection.outputStream).use { out ->
                out.write(body)
                out.flush()
            }
            // Reading responseCode completes the request and waits for the server's reply.
            Log.i(TAG, "LogPoster.postLog: sent analytics, response code: ${connection.responseCode}")
        } catch (e: NullPointerException) {
            // Reached when LoggerConfiguration.url is null, since the not-null assertion above
            // throws a NullPointerException.
            Log.w(TAG, "LogPoster.postLog: " + e.message)
        } catch (e: IOException) {
            Log.w(TAG, "LogPoster.postLog: " + e.message)
        } catch (e: ClassCastException) {
            Log.w(TAG, "LogPoster.postLog: " + e.message)
        } catch (e: AssertionError) {
            Log.w(TAG, "LogPoster.postLog: " + e.message)
        } finally {
            try {
                connection?.disconnect()
            } catch (e: Exception) {
                Log.w(TAG, "LogPoster.postLog: " + e.message)
            }

        }
    }

    fun sendAnalytics(logMessage: LogMessage) {
        if (LoggerConfiguration.isEnabled && gson != null) {
            try {
                val json = gson.toJson(logMessage)
                postLog(json)
            } catch (e: ConcurrentModificationException) {
                Log.w(TAG, "LogPoster.sendAnalytics: " + e.message)
            }
        }
    }

    companion object {
        private const val TAG = "LogPoster"
    }
}
