/*
 * Turns a read-ID session's document content into a face bitmap and a signature bitmap. loadImages
 * runs loadImage once per image type in parallel and pairs the results. loadImage turns the
 * library's callback-style image request into a suspend result via suspendCoroutine.
 */
package com.pelmelin.nfc.usecases

import android.graphics.Bitmap
import com.pelmelin.core.utils.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.model.ReadIDSession
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class ReadIdImageLoader {
    private enum class ImageType { FACE, SIGNATURE }

    /**
     * first holds the face and second the signature; either is null when absent.
     */
    class ImagePair(val first: Bitmap?,
                    val second: Bitmap?)

    // Loads the face and signature images concurrently on the IO dispatcher.
    suspend fun loadImages(session: ReadIDSession?): ImagePair = withContext(Dispatchers.IO) {
        val face = async { loadImage(session, ImageType.FACE) }
        val signature = async { loadImage(session, ImageType.SIGNATURE) }
        /**
         * If either load throws, the exception ends withContext and cancels the other load.
         */
        ImagePair(face.await(), signature.await())
    }

    private suspend fun loadImage(session: ReadIDSession?, type: ImageType): Bitmap? {
        LogUtils.i("nfc_read", "Load image: $type")
        // A null session or null documentContent yields null for both types.
        if (session?.documentContent == null) {
            LogUtils.d("nfc_read", "No image data. Echo is disabled or the data is filtered on the server.")
            return null
        }
        return suspendCoroutine { cont ->
            val completable = findImage(session, type)?.getImage(Bitmap::class.java)
            if (completable != null) {
                // Each path resumes exactly once; a failure is rethrown at await in loadImages.
                completable.andThen({
                    cont.resume(it)
                }, {
                    LogUtils.w("nfc_read", "Requesting $type image failed.", it)
                    cont.resumeWithException(it)
                })
            } else {
                LogUtils.d("nfc_read", "$type image does not exist.")
                cont.resume(null)
            }
        }
    }

    /**
     * Only the first image of each list is used; an empty or null list gives null.
     */
    private fun findImage(session: ReadIDSession, type: ImageType): Image? =
        when (type) {
            ImageType.FACE -> session.documentContent?.faceImages?.firstOrNull()
            ImageType.SIGNATURE -> session.documentContent?.signatureImages?.firstOrNull()
        }
}
