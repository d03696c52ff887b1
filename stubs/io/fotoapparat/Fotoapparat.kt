/*
 * Stand-in for the io.fotoapparat camera library, which no registry serves: the members that
 * com.wellenix.cameracontroller.CameraFragment calls. It plays a camera from one image file,
 * named by the system property `fotoapparat.image` (or the environment variable
 * FOTOAPPARAT_IMAGE): while started it shows the picture in the CameraView and hands it to the
 * frame processor as NV21 preview frames every FRAME_INTERVAL_MS on the main thread, and
 * takePicture() returns it as the still. A missing or unreadable file is reported to the
 * camera error callback.
 */
package io.fotoapparat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

/** Which camera of the device to use. */
enum class LensPosition { BACK, FRONT }

/** Flash modes. */
enum class Flash { OFF, TORCH }

/** A size in pixels. */
class Resolution(val width: Int, val height: Int)

/** A preview frame: NV21 bytes of [size], to be turned by [rotation] degrees for display. */
class Frame(val size: Resolution, val image: ByteArray, val rotation: Int)

/** A still picture, to be turned by [rotationDegrees] for display. */
class BitmapPhoto(val bitmap: Bitmap, val rotationDegrees: Int)

/** A camera failure. */
class CameraException(message: String) : RuntimeException(message)

/** A result produced later; [whenAvailable] gets it (null on failure) on the main thread. */
class PendingResult<T>(private val produce: () -> T) {
    fun whenAvailable(callback: (T?) -> Unit) {
        Handler(Looper.getMainLooper()).post { callback(runCatching(produce).getOrNull()) }
    }
}

/** A taken picture. */
class PhotoResult(private val picture: () -> Bitmap) {
    fun toBitmap(): PendingResult<BitmapPhoto> = PendingResult { BitmapPhoto(picture(), 0) }
}

/** The camera, bound to [view]; [focusView] is taken when tap-to-focus is wanted. */
class Fotoapparat(
    context: Context,
    private val view: CameraView,
    focusView: FocusView? = null,
    private var lensPosition: LensPosition = LensPosition.BACK,
    private val frameProcessor: ((Frame) -> Unit)? = null,
    private val cameraErrorCallback: (CameraException) -> Unit = {}
) {
    companion object {
        const val IMAGE_PROPERTY = "fotoapparat.image"
        const val FRAME_INTERVAL_MS = 100L
    }

    private val handler = Handler(Looper.getMainLooper())
    private var picture: Bitmap? = null
    private var frame: Frame? = null
    var flash: Flash = Flash.OFF
        private set

    private val deliver = object : Runnable {
        override fun run() {
            frame?.let { frameProcessor?.invoke(it) }
            handler.postDelayed(this, FRAME_INTERVAL_MS)
        }
    }

    /** Opens the camera: reads the image file and starts the preview frames. */
    fun start() {
        val path = System.getProperty(IMAGE_PROPERTY) ?: System.getenv("FOTOAPPARAT_IMAGE")
        val bitmap = path?.let { BitmapFactory.decodeFile(it) }
        if (bitmap == null) {
            cameraErrorCallback(CameraException("Camera unavailable: no image at $path"))
            return
        }
        picture = bitmap
        frame = Frame(Resolution(bitmap.width, bitmap.height), nv21(bitmap), 0)
        view.showPreview(bitmap)
        handler.removeCallbacks(deliver)
        if (frameProcessor != null) handler.postDelayed(deliver, FRAME_INTERVAL_MS)
    }

    /** Closes the camera: no more frames. */
    fun stop() {
        handler.removeCallbacks(deliver)
        view.showPreview(null)
        picture = null
        frame = null
    }

    /** Takes a picture with the open camera. */
    fun takePicture(): PhotoResult = PhotoResult {
        picture?.copy(Bitmap.Config.ARGB_8888, false) ?: throw CameraException("Camera is not started")
    }

    /** Reopens the camera on the other lens. */
    fun switchTo(lensPosition: LensPosition) {
        this.lensPosition = lensPosition
        if (picture != null) {
            stop()
            start()
        }
    }

    /** Sets the flash mode. */
    fun updateFlash(flash: Flash) {
        this.flash = flash
    }

    private fun nv21(bitmap: Bitmap): ByteArray {
        val w = bitmap.width
        val h = bitmap.height
        val argb = IntArray(w * h)
        bitmap.getPixels(argb, 0, w, 0, 0, w, h)
        val out = ByteArray(w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2))
        for (i in argb.indices) {
            val c = argb[i]
            out[i] = ((77 * (c shr 16 and 0xff) + 150 * (c shr 8 and 0xff) + 29 * (c and 0xff)) shr 8).toByte()
        }
        var o = w * h
        for (y in 0 until h step 2) for (x in 0 until w step 2) {
            val c = argb[y * w + x]
            val r = c shr 16 and 0xff
            val g = c shr 8 and 0xff
            val b = c and 0xff
            out[o++] = ((128 * r - 107 * g - 21 * b shr 8) + 128).coerceIn(0, 255).toByte()
            out[o++] = ((-43 * r - 85 * g + 128 * b shr 8) + 128).coerceIn(0, 255).toByte()
        }
        return out
    }
}
