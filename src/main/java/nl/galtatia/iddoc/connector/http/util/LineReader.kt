package nl.galtatia.iddoc.connector.http.util

import java.io.ByteArrayOutputStream
import java.io.InputStream

/**
 * Reads CRLF or LF ended lines from a stream one byte at a time, never past the line's end, so
 * the rest of the stream can be read by others.
 */
class LineReader private constructor(private val stream: InputStream) {

    /**
     * The next line without its end, or null at the end of the stream.
     */
    fun readLine(): String? {
        val line = ByteArrayOutputStream()
        while (true) {
            val b = stream.read()
            if (b < 0) return if (line.size() == 0) null else line.toString(Charsets.ISO_8859_1.name())
            if (b == '\n'.code) return line.toString(Charsets.ISO_8859_1.name()).removeSuffix("\r")
            line.write(b)
        }
    }

    companion object {
        fun from(stream: InputStream) = LineReader(stream)
    }
}
