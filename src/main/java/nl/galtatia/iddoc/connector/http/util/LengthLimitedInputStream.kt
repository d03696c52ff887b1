package nl.galtatia.iddoc.connector.http.util

import java.io.FilterInputStream
import java.io.InputStream

/**
 * The next [length] bytes of a stream, read as a stream of their own.
 */
class LengthLimitedInputStream(stream: InputStream, length: Long) : FilterInputStream(stream) {
    private var left = length

    override fun read(): Int {
        if (left <= 0) return -1
        val b = super.read()
        if (b >= 0) left--
        return b
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (left <= 0) return -1
        val n = super.read(b, off, minOf(len.toLong(), left).toInt())
        if (n > 0) left -= n
        return n
    }

    override fun available(): Int = minOf(super.available().toLong(), left).toInt()
}
