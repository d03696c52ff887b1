/*
 * Builds a multipart/mixed body from child parts added with addPart, writing each child's headers
 * and body between delimiters made from one random UUID boundary per instance. The Content-Type
 * from getHeaders carries that boundary, so headers and body must come from the same instance.
 */
package nl.galtatia.iddoc.connector.http.request

import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.Writer
import java.util.LinkedList
import java.util.UUID

internal class MultipartRequestPart : HttpRequestBody {
    private val parts: MutableList<HttpRequestBody> = LinkedList()
    private val boundary = UUID.randomUUID().toString()

    fun addPart(part: HttpRequestBody): MultipartRequestPart {
        parts.add(part)
        return this
    }

    override fun getHeaders(): Map<String, String> = mapOf("Content-Type" to "multipart/mixed; boundary=$boundary")

    override fun writeBody(outputStream: OutputStream) {
        val bufferedWriter = OutputStreamWriter(outputStream)
        for (item in parts) {
            writePart(bufferedWriter, outputStream, item)
        }
        // The closing delimiter is CRLF--boundary--CRLF; with no parts this is the whole body.
        bufferedWriter.write("\r\n")
        bufferedWriter.write("--")
        bufferedWriter.write(boundary)
        bufferedWriter.write("--")
        bufferedWriter.write("\r\n")
        bufferedWriter.flush()
    }

    private fun writePart(writer: Writer, stream: OutputStream, part: HttpRequestBody) {
        writer.write("\r\n")
        writer.write("--")
        writer.write(boundary)
        writer.write("\r\n")
        for ((key, value) in part.headers) {
            writer.write(key)
            writer.write(": ")
            writer.write(value)
            writer.write("\r\n")
        }
        writer.write("\r\n")
        // Flush the buffered header text before the child writes straight to the raw stream, or
        // its bytes would land ahead of its headers.
        writer.flush()
        part.writeBody(stream)
    }
}
