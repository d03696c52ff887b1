package com.wellenix.mjcs.scanner

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import com.wellenix.mjcs.performer.ImageQualityIssue
import com.wellenix.mjcs.performer.SmartCaptureImage
import com.wellenix.mjcs.util.QualityCheckErrorHandler
import com.wellenix.mjcs.util.ScannerType
import kotlin.math.abs
import kotlin.math.min

/**
 * The capture pipeline of the document scanner. Preview frames (smart capture, after the ID
 * animation) and stills from the capture button go through the quality checks the scanner type
 * enables: resolution and distance (the picture and the document in it big enough), blur
 * (variance of the Laplacian), glare (share of saturated pixels) and the document boundary (the
 * outermost long straight edges). A failed check is shown as a smart-capture error; a frame
 * passes after [GOOD_FRAMES] good frames in a row. A passed image is cropped to the document and
 * reported. A still with no document edges goes to the manual crop editor; a selfie is reported
 * as it is.
 */
class IdentityScannerStory(private val view: ScannerViewContract.View, private val type: ScannerType) : ScannerViewContract.Scanner {

    companion object {
        /** Longest edge of the grey image the checks look at. */
        const val WORK_EDGE = 480
        /** Shortest edge, in source pixels, of a readable document. */
        const val MIN_DOCUMENT_EDGE = 200
        /** Laplacian variance below which an image is blurred. */
        const val MIN_SHARPNESS = 100.0
        /** Luma from which a pixel is saturated. */
        const val GLARE_LUMA = 250
        /** Share of saturated pixels in the document above which it has glare. */
        const val MAX_GLARE_SHARE = 0.03
        /** Luma step between neighbours that makes an edge. */
        const val EDGE_STEP = 40
        /** Share of a row or column that must be edge for a document side. */
        const val SIDE_SHARE = 0.35
        const val GOOD_FRAMES = 3
        const val SUCCESS_SHOW_MS = 500L
        /** Errors in a row after which the help button is pointed out. */
        const val ERRORS_BEFORE_HELP = 5
    }

    /** Outcome of the checks. */
    private sealed class Check {
        class Pass(val document: Rect) : Check()
        class Problem(val issue: ImageQualityIssue) : Check()
        object NoDocument : Check()
    }

    /** A grey copy of a picture, [scale] source pixels to one of its pixels. */
    private class Grey(val width: Int, val height: Int, val luma: IntArray, val scale: Int, val sourceWidth: Int, val sourceHeight: Int) {
        operator fun get(x: Int, y: Int) = luma[y * width + x]
    }

    private val main = Handler(Looper.getMainLooper())
    private val config = type.qualityCheckConfig
    private var smartCapture = type.isFrameProcessing
    private var animationDone = false
    private var stillPending = false
    private var finished = false
    private var goodFrames = 0
    private var errorsInRow = 0

    override fun onCameraOpen() {
        animationDone = false
        stillPending = false
        goodFrames = 0
    }

    override fun onIdAnimationFinished() {
        animationDone = true
    }

    override fun onFrameReady(frame: ByteArray, width: Int, height: Int) {
        if (!smartCapture || !animationDone || stillPending || finished) return
        val grey = grey(width, height) { frame[it].toInt() and 0xff }
        when (val check = check(grey)) {
            is Check.Pass -> if (++goodFrames >= GOOD_FRAMES) succeed(SmartCaptureImage(nv21ToBitmap(frame, width, height, check.document)))
            is Check.Problem -> report(check.issue)
            Check.NoDocument -> report(ImageQualityIssue.BOUNDARY)
        }
    }

    override fun onStillClick() {
        stillPending = true
        view.alertProgress()
    }

    override fun onStill(photo: Bitmap) {
        stillPending = false
        if (finished) return
        if (type.type == ScannerType.Type.SELFIE) {
            view.dismissProgress()
            finished = true
            view.finish(photo)
            return
        }
        val pixels = IntArray(photo.width * photo.height)
        photo.getPixels(pixels, 0, photo.width, 0, 0, photo.width, photo.height)
        val check = check(grey(photo.width, photo.height) { pixels[it].let { c -> (77 * (c shr 16 and 0xff) + 150 * (c shr 8 and 0xff) + 29 * (c and 0xff)) shr 8 } })
        view.dismissProgress()
        when (check) {
            is Check.Pass -> with(check.document) { succeed(SmartCaptureImage(Bitmap.createBitmap(photo, left, top, width(), height()))) }
            is Check.Problem -> report(check.issue)
            Check.NoDocument -> {
                view.alertNoRectangle()
                view.openManualExtraction(photo)
            }
        }
    }

    override fun onManualExtractionFinish(image: Bitmap) {
        if (finished) return
        finished = true
        view.finish(SmartCaptureImage(image, isManuallyCropped = true))
    }

    override fun cancelSmartCapture() {
        goodFrames = 0
        errorsInRow = 0
        QualityCheckErrorHandler.destroy()
        view.animateHelp(false)
    }

    override fun setSmartCapturePipeline(enabled: Boolean) {
        smartCapture = enabled && type.isFrameProcessing
        goodFrames = 0
        if (!enabled) view.resetErrorState()
    }

    /** Drops pending work (a capture not yet reported, a shown error); the capture starts over. */
    override fun destroy() {
        main.removeCallbacksAndMessages(null)
        QualityCheckErrorHandler.destroy()
        finished = false
        stillPending = false
        goodFrames = 0
    }

    private fun succeed(image: SmartCaptureImage) {
        finished = true
        QualityCheckErrorHandler.destroy()
        view.animateHelp(false)
        view.showSmartCaptureSuccess()
        main.postDelayed({ view.finish(image) }, SUCCESS_SHOW_MS)
    }

    private fun report(issue: ImageQualityIssue) {
        goodFrames = 0
        if (++errorsInRow == ERRORS_BEFORE_HELP) view.animateHelp(true)
        QualityCheckErrorHandler.onIssue(issue, view::showSmartCaptureError, view::hideSmartCaptureError)
    }

    /** The checks in order: picture size, blur, document edges, document size, glare in the document. */
    private fun check(grey: Grey): Check {
        if (config.enableDistance && min(grey.sourceWidth, grey.sourceHeight) < MIN_DOCUMENT_EDGE) return Check.Problem(ImageQualityIssue.LOW_RESOLUTION)
        val whole = Rect(0, 0, grey.width, grey.height)
        if (config.enableBlur && sharpness(grey, whole) < MIN_SHARPNESS) return Check.Problem(ImageQualityIssue.BLUR)
        val document = if (config.enableBoundary) findDocument(grey) ?: return Check.NoDocument else whole
        if (config.enableDistance && min(document.width(), document.height()) * grey.scale < MIN_DOCUMENT_EDGE) return Check.Problem(ImageQualityIssue.LOW_RESOLUTION)
        if (config.enableGlare && glareShare(grey, document) > MAX_GLARE_SHARE) return Check.Problem(ImageQualityIssue.GLARE)
        return Check.Pass(Rect(document.left * grey.scale, document.top * grey.scale,
            min(document.right * grey.scale, grey.sourceWidth), min(document.bottom * grey.scale, grey.sourceHeight)))
    }

    /** A grey copy at most [WORK_EDGE] wide or high, each pixel the mean of its block of source lumas. */
    private fun grey(width: Int, height: Int, luma: (Int) -> Int): Grey {
        val scale = (maxOf(width, height) + WORK_EDGE - 1) / WORK_EDGE
        val w = width / scale
        val h = height / scale
        val out = IntArray(w * h)
        for (y in 0 until h) for (x in 0 until w) {
            var sum = 0
            for (dy in 0 until scale) for (dx in 0 until scale) sum += luma((y * scale + dy) * width + x * scale + dx)
            out[y * w + x] = sum / (scale * scale)
        }
        return Grey(w, h, out, scale, width, height)
    }

    /** Variance of the 4-neighbour Laplacian inside [area]. */
    private fun sharpness(grey: Grey, area: Rect): Double {
        var sum = 0.0
        var squares = 0.0
        var n = 0
        for (y in area.top + 1 until area.bottom - 1) for (x in area.left + 1 until area.right - 1) {
            val l = (grey[x - 1, y] + grey[x + 1, y] + grey[x, y - 1] + grey[x, y + 1] - 4 * grey[x, y]).toDouble()
            sum += l
            squares += l * l
            n++
        }
        if (n == 0) return 0.0
        val mean = sum / n
        return squares / n - mean * mean
    }

    /** Share of saturated pixels inside [area]. */
    private fun glareShare(grey: Grey, area: Rect): Double {
        var saturated = 0
        for (y in area.top until area.bottom) for (x in area.left until area.right) if (grey[x, y] >= GLARE_LUMA) saturated++
        return saturated.toDouble() / maxOf(1, area.width() * area.height())
    }

    /**
     * The document as the box between the outermost rows and columns that are mostly edge
     * (long straight sides), or null when there are none or they enclose too little.
     */
    private fun findDocument(grey: Grey): Rect? {
        val rows = (1 until grey.height - 1).filter { y ->
            (0 until grey.width).count { x -> abs(grey[x, y + 1] - grey[x, y - 1]) > EDGE_STEP } >= SIDE_SHARE * grey.width
        }
        val columns = (1 until grey.width - 1).filter { x ->
            (0 until grey.height).count { y -> abs(grey[x + 1, y] - grey[x - 1, y]) > EDGE_STEP } >= SIDE_SHARE * grey.height
        }
        if (rows.isEmpty() || columns.isEmpty()) return null
        val document = Rect(columns.first(), rows.first(), columns.last() + 1, rows.last() + 1)
        return document.takeIf { it.width() >= grey.width / 5 && it.height() >= grey.height / 5 }
    }

    /** The [area] of an NV21 frame as a colour bitmap. */
    private fun nv21ToBitmap(frame: ByteArray, width: Int, height: Int, area: Rect): Bitmap {
        val colours = IntArray(area.width() * area.height())
        for (y in area.top until area.bottom) for (x in area.left until area.right) {
            val luma = frame[y * width + x].toInt() and 0xff
            val chroma = width * height + (y / 2) * 2 * ((width + 1) / 2) + (x / 2) * 2
            val v = (frame[chroma].toInt() and 0xff) - 128
            val u = (frame[chroma + 1].toInt() and 0xff) - 128
            val r = (luma + 1.402f * v).toInt().coerceIn(0, 255)
            val g = (luma - 0.344f * u - 0.714f * v).toInt().coerceIn(0, 255)
            val b = (luma + 1.772f * u).toInt().coerceIn(0, 255)
            colours[(y - area.top) * area.width() + x - area.left] = (0xff shl 24) or (r shl 16) or (g shl 8) or b
        }
        return Bitmap.createBitmap(colours, area.width(), area.height(), Bitmap.Config.ARGB_8888)
    }
}
