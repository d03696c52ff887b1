/*
 * Parses an HTTP/1.1 response nested inside another response body: first the status line, then the
 * headers, then a body of the declared content length, which is handed to embeddedFactory to build
 * the inner response. Parsing happens in init, so the stream must be positioned at the status
 * line.
 */
package nl.galtatia.iddoc.connector.http.response

import java.io.InputStream
import nl.galtatia.iddoc.connector.http.util.LengthLimitedInputStream
import nl.galtatia.iddoc.connector.http.util.LineReader

class EmbeddedResponse(headers: Map<String, String>, content: InputStream) : HttpResponse(headers) {
    var statusMessage: String? = null
        private set
    val statusCode: Int
    val embeddedPart: HttpResponse?

    private fun joinReasonPhrase(list: List<String>): String? {
        // The reason phrase is every token after the status code, rejoined with single spaces; for
        // "HTTP/1.1 404 Not Found" the loop over tokens 2..2 gives "Not " and the last token adds
        // "Found".
        if (list.size < 3) {
            return null
        }
        if (list.size == 3) {
            return list[2]
        }
        return buildString {
            for (i in 2..list.size - 2) {
                append(list[i])
                append(" ")
            }
            append(list[list.size - 1])
        }
    }

    private fun parseStatusCode(stream: InputStream): Int {
        val reader = LineReader.from(stream)
        val statusLine = reader.readLine()
        if (statusLine?.startsWith("HTTP/1.1") != true) {
            throw IllegalArgumentException("Embedded HTTP response invalid")
        }
        val validStatusLine = statusLine.split(" ")
        if (validStatusLine.size < 2) {
            throw IllegalArgumentException("Embedded HTTP response invalid")
        }
        // A non-numeric code throws NumberFormatException here.
        val result = validStatusLine[1].toInt()
        statusMessage = joinReasonPhrase(validStatusLine)
        return result
    }


    init {
        statusCode = parseStatusCode(content)
        val embeddedHeaders = readHeaders(content)
        val contentLength = contentLength(embeddedHeaders)
        embeddedPart = if (contentLength > 0) {
            embeddedFactory.create(embeddedHeaders, LengthLimitedInputStream(content, contentLength))
        } else {
            null
        }
    }
}
