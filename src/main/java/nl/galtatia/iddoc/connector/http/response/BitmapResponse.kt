/*
 * Decodes an HTTP response body into an Android Bitmap by buffering the whole body in memory and
 * trying several decoders on it in turn. The decoder picked from the mimetype goes first, then
 * plain BitmapFactory, then JPEG 2000, then WSQ. The first non-null bitmap wins, and bitmap stays
 * null if all fail. JPEG 2000 and WSQ failures are logged and turned into null.
 */
package nl.galtatia.iddoc.connector.http.response

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import org.jmrtd.jj2000.JJ2000Decoder
import org.jnbis.WSQDecoder
import org.jmrtd.jj2000.Bitmap as J2kBitmap
import org.jnbis.Bitmap as WsqBitmap

class BitmapResponse(headers: Map<String, String>, content: InputStream) : HttpResponse(headers) {
    val bitmap: Bitmap?

    init {
        val decoders = listOf(
            ::getBitmapBasedOnMimetype,
            ::getJpgBitmap,
            ::getJpg2000Bitmap,
            ::getWsqBitmap
        )
        val byteArray = ByteArrayOutputStream().use {
            content.copyTo(it)
            it.toByteArray()
        }
        val byteArrayStream = ByteArrayInputStream(byteArray)
        // Mark at offset 0 so each reset in the loop rewinds to the first byte;
        // ByteArrayInputStream ignores the read limit.
        byteArrayStream.mark(0)
        // Try each decoder on the same bytes until one yields a bitmap
        var result: Bitmap? = null
        for (decoder in decoders) {
            byteArrayStream.reset()
            result = decoder(byteArrayStream)
            if (result != null) {
                break
            }
        }

        bitmap = result
    }

    private fun getBitmapBasedOnMimetype(stream: InputStream): Bitmap? {
        // Matching is case-insensitive; any other or missing type falls to BitmapFactory, which
        // the loop then tries a second time.
        return when {
            "image/jp2".equals(mimetype, true) -> getJpg2000Bitmap(stream)
            "image/jpeg2000".equals(mimetype, true) -> getJpg2000Bitmap(stream)
            "image/x-wsq".equals(mimetype, true) -> getWsqBitmap(stream)
            else -> getJpgBitmap(stream)
        }
    }

    private fun getJpgBitmap(stream: InputStream): Bitmap? {
        return BitmapFactory.decodeStream(stream)
    }

    private fun getWsqBitmap(stream: InputStream): Bitmap? {
        var result: Bitmap? = null
        try {
            val bitmap = WSQDecoder.decode(stream)
            result = toBitmapFromWsq(bitmap)
        } catch (e: Exception) {
            Log.e("BitmapResponsePart", "Caught during WSQ decode", e)
        }
        return result
    }

    private fun getJpg2000Bitmap(stream: InputStream): Bitmap? {
        var result: Bitmap? = null
        try {
            val bitmap = JJ2000Decoder.decode(stream)
            result = toBitmapFromJ2k(bitmap)
        } catch (e: Exception) {
            Log.e("BitmapResponsePart", "Caught during J2K decode", e)
        }
        return result
    }

    /**
     * Pixels are read as ARGB ints with stride equal to width, so row i starts at index i times
     * width.
     */
    private fun toBitmapFromJ2k(bitmap: J2kBitmap): Bitmap {
        return Bitmap.createBitmap(
            bitmap.pixels,
            0,
            bitmap.width,
            bitmap.width,
            bitmap.height,
            Bitmap.Config.ARGB_8888
        )
    }

    private fun toBitmapFromWsq(bitmap: WsqBitmap): Bitmap {
        // Expand 8-bit grayscale pixels to opaque ARGB
        val intPixels = IntArray(bitmap.pixels.size)
        for (i in bitmap.pixels.indices) {
            // Mask the signed byte to 0..255, then copy it into red, green and blue with alpha
            // 255; for example, byte -128 becomes 128 and gives the pixel 0xFF808080.
            val color = bitmap.pixels[i].toInt() and 0xff
            intPixels[i] = (0xff shl 24) or (color shl 16) or (color shl 8) or color
        }
        return Bitmap.createBitmap(
            intPixels,
            0,
            bitmap.width,
            bitmap.width,
            bitmap.height,
            Bitmap.Config.ARGB_8888
        )
    }
}
