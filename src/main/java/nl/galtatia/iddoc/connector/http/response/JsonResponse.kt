/*
 * Reads the whole body as text and parses it as a single JSON object.
 */
package nl.galtatia.iddoc.connector.http.response

import java.io.InputStream
import org.json.JSONObject

internal class JsonResponse(headers: Map<String, String>, content: InputStream) : HttpResponse(headers) {
    val json: JSONObject = JSONObject(content.bufferedReader().readText())
}
