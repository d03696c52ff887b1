/*
 * Reads the entire body into a UTF-8 string as soon as it is constructed.
 */
package nl.galtatia.iddoc.connector.http.response

import java.io.InputStream

class TextResponse(headers: Map<String, String>, content: InputStream) : HttpResponse(headers) {
    val text: String = content.bufferedReader().readText()
}
