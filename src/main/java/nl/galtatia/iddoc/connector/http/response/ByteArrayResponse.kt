/*
 * Reads the whole response body into a byte array at construction.
 */
package nl.galtatia.iddoc.connector.http.response

import java.io.InputStream

class ByteArrayResponse(headers: Map<String, String>, content: InputStream) : HttpResponse(headers) {
    val bytes: ByteArray = content.readBytes()
}
