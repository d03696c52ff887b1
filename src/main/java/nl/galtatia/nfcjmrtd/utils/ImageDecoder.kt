/*
 * Turns an image stream into an Android Bitmap by trying decoders in turn until one returns
 * non-null. A decoder chosen from the MIME type goes first, then plain BitmapFactory, JPEG 2000
 * and WSQ, each starting from the stream's marked start. Failures surface only as a null result,
 * with JPEG 2000 and WSQ errors also logged.
 */
package nl.galtatia.nfcjmrtd.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import java.io.InputStream
import org.jmrtd.jj2000.Bitmap as JBitmap
import org.jmrtd.jj2000.JJ2000Decoder
import org.jnbis.Bitmap as WBitmap
import org.jnbis.WSQDecoder

object ImageDecoder {
    fun decodeImage(inputStream: InputStream, mimeType: String): Bitmap? {
        //List of decoding functions
        val decoders: List<(InputStream)->Bitmap?>  = listOf(
            { inputStream: InputStream -> decodeByMimeType(inputStream, mimeType) },
            ::getJpgBitmap,
            ::getJpg2000Bitmap,
            ::getWsqBitmap
        )

        //Mark stream for resetting
        inputStream.mark(0)

        //try out all decoders
        for (decodeFunction in decoders) {
            //reset the stream for another round
            inputStream.reset()

            //try decoding with the current function, if ready return
            val bitmap = decodeFunction(inputStream)
            if (bitmap != null) {
                return bitmap
            }
        }

        //If not decoded return null
        return null
    }

    /**
     * Unknown and JPEG types fall through to BitmapFactory, so for them the first fallback repeats
     * the same decode.
     */
    private fun decodeByMimeType(stream: InputStream, mimeType: String): Bitmap? = when {
            mimeType.equals("image/jp2", ignoreCase = true) -> getJpg2000Bitmap(stream)
            mimeType.equals("image/jpeg2000", ignoreCase = true) -> getJpg2000Bitmap(stream)
            mimeType.equals("image/x-wsq", ignoreCase = true) -> getWsqBitmap(stream)
            else -> getJpgBitmap(stream)
        }

    private fun getWsqBitmap(stream: InputStream): Bitmap? {
        return try {
            wsqToBitmap(WSQDecoder.decode(stream))
        } catch (e: Exception) {
            Log.e("ImageUtils", "Caught during WSQ decode", e)
            null
        }
    }

    private fun getJpg2000Bitmap(stream: InputStream): Bitmap? {
        return try {
            jpeg2000ToBitmap(JJ2000Decoder.decode(stream))
        } catch (e: Exception) {
            Log.e("ImageUtils", "Caught during J2K decode", e)
            null
        }
    }

    /**
     * The decoded pixels are used as ARGB ints, with a row stride equal to the width.
     */
    private fun jpeg2000ToBitmap(b: JBitmap): Bitmap {
        return Bitmap.createBitmap(b.pixels, 0, b.width, b.width, b.height, Bitmap.Config.ARGB_8888)
    }

    /**
     * Expands each 8-bit gray sample into an opaque ARGB pixel, so 0x80 becomes 0xFF808080. The
     * 0xFF mask keeps negative bytes in the range 128 to 255.
     */
    private fun wsqToBitmap(b: WBitmap): Bitmap {
        val width = b.width
        val height = b.height
        val pixels = b.pixels
        val argb = IntArray(pixels.size)

        for (i in pixels.indices) {
            val intValue = 0xFF and pixels[i].toInt()
            argb[i] = (-0x1000000) or (intValue shl 16) or (intValue shl 8) or intValue
        }

        return Bitmap.createBitmap(
            argb,
            0,
            width,
            width,
            height,
            Bitmap.Config.ARGB_8888
        )
    }

    private fun getJpgBitmap(stream: InputStream): Bitmap? = BitmapFactory.decodeStream(stream)
}
