/*
 * Serializes any object with a default Gson and writes the result as UTF-8 JSON; serialization
 * runs on each write, so changes to the object before writing are included.
 */
package nl.galtatia.iddoc.connector.http.request

import com.google.gson.Gson
import java.io.OutputStream
import java.nio.charset.StandardCharsets

internal class JsonRequestPart(private val value: Any) : HttpRequestBody {
    override fun getHeaders(): Map<String, String> = mapOf("Content-Type" to "application/json")

    override fun writeBody(outputStream: OutputStream) {
        val json = Gson().toJson(value)
        val bytes = json.toByteArray(StandardCharsets.UTF_8)
        outputStream.write(bytes)
    }
}
