/*
 * picture() builds test lumas that feed IdentityScannerStory directly. The story's view is a
 * reflective proxy that records each called method's name and first argument in calls, so tests
 * compare the exact sequence of view calls. Frames are built from the lumas as YUV 4:2:0 buffers,
 * and stills as opaque grey bitmaps. Each story is first taken through onCameraOpen and
 * onIdAnimationFinished, and QualityCheckErrorHandler's shared state is set or reset between
 * checks.
 */
package com.wellenix.mjcs.scanner

import android.graphics.Bitmap
import android.os.Looper
import com.wellenix.mjcs.R
import com.wellenix.mjcs.performer.ImageQualityIssue
import com.wellenix.mjcs.util.QualityCheckErrorHandler
import com.wellenix.mjcs.util.ScannerType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/**
 * Lumas of a test picture [w] x [h]: a light document with dark lines of words on a dark desk
 * ([edges] false: the page fills the picture), box-blurred by [blur] pixels, with a saturated
 * spot when [glare].
 */
internal fun picture(w: Int, h: Int, blur: Int = 0, glare: Boolean = false, edges: Boolean = true, doc: Float = 0.7f): IntArray {
    // These are the page's margins: 96 and 72 for 640 x 480 at doc 0.7. With edges false they are
    // -1, so the desk test below never holds.
    val (x0, y0) = if (edges) Pair(w * (1 - doc) / 2, h * (1 - doc) / 2) else Pair(-1f, -1f)
    fun sharp(x: Int, y: Int): Int = when {
        // The desk around the page.
        x < x0 || x > w - x0 || y < y0 || y > h - y0 -> 60
        // A disc of radius h/8 at the centre, 60 pixels for h = 480. It is tested before the text,
        // so it covers the lines.
        glare && (x - w / 2) * (x - w / 2) + (y - h / 2) * (y - h / 2) < (h / 8) * (h / 8) -> 255
        // Text rows start every h/16 pixels (30 for 480) and are h/60 thick (8), inset by a
        // twentieth of the page. Every fourth w/17 by h/16 cell is left blank, like the gap
        // between words.
        x > x0 + w / 20 && x < w - x0 - w / 20 && y > y0 + h / 20 && y < h - y0 - h / 20 &&
            (y - y0.toInt()) % (h / 16) < h / 60 && (x / (w / 17) + y / (h / 16)) % 4 != 0 -> 30
        else -> 200
    }
    return IntArray(w * h) { i ->
        val x = i % w
        val y = i / w
        if (blur == 0) sharp(x, y) else {
            var sum = 0
            // A box blur with coordinates clamped to the picture, averaged over (2·blur+1)²
            // samples, which is 289 for blur 8.
            for (dy in -blur..blur) for (dx in -blur..blur) sum += sharp((x + dx).coerceIn(0, w - 1), (y + dy).coerceIn(0, h - 1))
            sum / ((2 * blur + 1) * (2 * blur + 1))
        }
    }
}

/**
 * Opaque grey, with alpha 0xff and the luma copied into all three colour channels.
 */
private fun bitmap(w: Int, h: Int, luma: IntArray): Bitmap =
    Bitmap.createBitmap(IntArray(luma.size) { 0xff000000.toInt() or luma[it] * 0x010101 }, w, h, Bitmap.Config.ARGB_8888)

/** The quality rules of the capture pipeline, on frames and stills. */
@RunWith(RobolectricTestRunner::class)
class IdentityScannerStoryTest {
    private val calls = mutableListOf<Pair<String, Any?>>()
    private val view = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ScannerViewContract.View::class.java)) { _, method, args ->
        calls += method.name to args?.firstOrNull()
        // Returns null from every method, so the story gets no answer from its view.
        null
    } as ScannerViewContract.View

    private fun story(type: ScannerType) = IdentityScannerStory(view, type).apply { onCameraOpen(); onIdAnimationFinished() }
    private fun front() = ScannerType.Factory.getFrontScanner(R.string.MJCS_scanning_message)
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // Holds w·h luma bytes, then w·h/2 chroma bytes of the neutral value 128; for example, 460800
    // bytes for 640 x 480.
    private fun frame(w: Int, h: Int, luma: IntArray) = ByteArray(w * h * 3 / 2) { if (it < w * h) luma[it].toByte() else 128.toByte() }

    private fun firstFrameCall(w: Int, h: Int, luma: IntArray): Pair<String, Any?> {
        calls.clear()
        // Clears what an earlier check left in the shared handler, so each case starts from a
        // fresh first frame.
        QualityCheckErrorHandler.destroy()
        story(front()).onFrameReady(frame(w, h, luma), w, h)
        // Only the first call is compared, which is the issue the first frame raises.
        return calls.first()
    }

    @Test
    fun eachFailedCheckOnAFrameShowsItsIssue() {
        assertEquals("showSmartCaptureError" to ImageQualityIssue.BLUR, firstFrameCall(640, 480, picture(640, 480, blur = 8)))
        assertEquals("showSmartCaptureError" to ImageQualityIssue.GLARE, firstFrameCall(640, 480, picture(640, 480, glare = true)))
        // Both a small frame and a page covering 0.4 of a 640 x 480 frame (256 x 192) count as low
        // resolution.
        assertEquals("showSmartCaptureError" to ImageQualityIssue.LOW_RESOLUTION, firstFrameCall(160, 120, picture(160, 120)))
        assertEquals("showSmartCaptureError" to ImageQualityIssue.LOW_RESOLUTION, firstFrameCall(640, 480, picture(640, 480, doc = 0.4f)))
        // A page that fills the frame has no boundary to find.
        assertEquals("showSmartCaptureError" to ImageQualityIssue.BOUNDARY, firstFrameCall(640, 480, picture(640, 480, edges = false)))
    }

    @Test
    fun framesAreIgnoredWhileOffAndAShownIssueStaysUntilUnseenForTheDisplayPeriod() {
        QualityCheckErrorHandler.qualityIssueDisplayDuration = 1000
        val story = story(front())
        val blurred = frame(640, 480, picture(640, 480, blur = 8))
        story.setSmartCapturePipeline(false)
        // Ignored while the pipeline is off, so it adds no call.
        story.onFrameReady(blurred, 640, 480)
        story.setSmartCapturePipeline(true)
        story.onFrameReady(blurred, 640, 480)
        idle(600)
        // The same issue seen again at 600 ms shows no second error. At 1200 ms it is still shown,
        // since it was last seen only 600 ms earlier.
        story.onFrameReady(blurred, 640, 480)
        idle(600)
        assertEquals(listOf("resetErrorState", "showSmartCaptureError"), calls.map { it.first })
        // At 1700 ms it has been unseen for 1100 ms, past the 1000 ms set above, so it is hidden.
        idle(500)
        assertEquals("hideSmartCaptureError", calls.last().first)
    }

    @Test
    fun stillsWithoutEdgesGoToTheEditorAndSelfiesAreReportedAsTaken() {
        story(ScannerType.Factory.getProofOfAddressScanner(R.string.MJCS_journey_action_poa))
            .onStill(bitmap(640, 480, picture(640, 480, edges = false)))
        assertEquals(listOf("dismissProgress", "alertNoRectangle", "openManualExtraction"), calls.map { it.first })
        calls.clear()
        val selfie = bitmap(64, 48, IntArray(64 * 48))
        story(ScannerType.Factory.getSelfieScanner(R.string.MJCS_journey_action_selfie)).onStill(selfie)
        // The selfie goes to finish unchanged, after only a dismissProgress.
        assertEquals(listOf("dismissProgress" to null, "finish" to selfie), calls)
    }
}
