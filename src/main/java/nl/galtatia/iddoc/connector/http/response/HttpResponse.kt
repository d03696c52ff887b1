package nl.galtatia.iddoc.connector.http.response

import java.io.InputStream
import nl.galtatia.iddoc.connector.http.util.LineReader

/**
 * A response body read into the form its Content-Type names; the headers are kept.
 */
abstract class HttpResponse(val headers: Map<String, String>) {

    /**
     * The Content-Type without its parameters, or null without one.
     */
    val mimetype: String?
        get() = header(headers, "Content-Type")?.substringBefore(';')?.trim()

    /**
     * Makes the response of an embedded part.
     */
    protected val embeddedFactory: Factory get() = Companion

    /**
     * Reads header lines up to the empty line that ends them, one byte at a time so that the body
     * stays in the stream.
     */
    protected fun readHeaders(stream: InputStream): Map<String, String> {
        val reader = LineReader.from(stream)
        val result = LinkedHashMap<String, String>()
        while (true) {
            val line = reader.readLine()
            if (line.isNullOrEmpty()) return result
            val colon = line.indexOf(':')
            if (colon > 0) {
                result[line.substring(0, colon).trim()] = line.substring(colon + 1).trim()
            }
        }
    }

    /**
     * The Content-Length header, or 0 without one.
     */
    protected fun contentLength(headers: Map<String, String>): Long =
        header(headers, "Content-Length")?.trim()?.toLongOrNull() ?: 0

    interface Factory {
        fun create(headers: Map<String, String>, content: InputStream): HttpResponse?
    }

    companion object : Factory {
        private fun header(headers: Map<String, String>, name: String) =
            headers.entries.firstOrNull { it.key.equals(name, true) }?.value

        /**
         * JSON, text, an embedded HTTP response or, for anything else, bytes.
         */
        override fun create(headers: Map<String, String>, content: InputStream): HttpResponse {
            val type = header(headers, "Content-Type")?.substringBefore(';')?.trim()?.lowercase()
            return when {
                type == null -> ByteArrayResponse(headers, content)
                type.endsWith("json") -> JsonResponse(headers, content)
                type.startsWith("text/") -> TextResponse(headers, content)
                type == "application/http" -> EmbeddedResponse(headers, content)
                else -> ByteArrayResponse(headers, content)
            }
        }
    }
}
