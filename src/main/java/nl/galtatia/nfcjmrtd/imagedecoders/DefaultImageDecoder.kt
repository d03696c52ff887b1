package nl.galtatia.nfcjmrtd.imagedecoders

import android.graphics.Bitmap
import java.io.InputStream
import nl.galtatia.mrtd.model.Image
import nl.galtatia.nfcjmrtd.utils.ImageDecoder

/**
 * Decodes document images (JPEG, JPEG 2000, WSQ) into Android bitmaps for [Image.getImage].
 */
class DefaultImageDecoder : Image.Decoder {

    override fun <T> decode(inputStream: InputStream, mimeType: String?, type: Class<T>): T? {
        if (!type.isAssignableFrom(Bitmap::class.java)) return null
        return type.cast(ImageDecoder.decodeImage(inputStream, mimeType ?: ""))
    }
}
