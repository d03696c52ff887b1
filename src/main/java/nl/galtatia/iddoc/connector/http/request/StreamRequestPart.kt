/*
 * Sends a raw input stream as an octet-stream body, copying it in 10 KiB chunks and closing it on
 * finalization.
 */
package nl.galtatia.iddoc.connector.http.request

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

internal class StreamRequestPart(private val stream: InputStream) : HttpRequestBody {
    override fun getHeaders(): Map<String, String> = mapOf("Content-Type" to "application/octet-stream")

    @Throws(IOException::class)
    protected fun finalize() {
        stream.close()
    }

    override fun writeBody(outputStream: OutputStream) {
        // The reset below only rewinds if the stream supports mark and reset.
        stream.copyTo(outputStream, 10 * 1024)
        // Rewind so the body can be written again
        stream.reset()
        outputStream.flush()
    }
}
