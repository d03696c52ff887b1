/*
 * Tests that start DocumentScannerActivity by intent while Fotoapparat's camera plays a generated
 * grey picture named through a system property. start() writes that picture and grants the camera.
 * It registers a scanner listener on MjcsEventService that appends every reported image, selfie or
 * error to events, then builds the activity and advances the main looper so automatic capture can
 * happen. click() reaches controls through the current fragment's view, and tap() through real
 * touch dispatch. Each test then checks the one event reported and whether the activity is
 * finishing.
 */
package com.wellenix.mjcs.scanner

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.wellenix.mjcs.MjcsEventService
import com.wellenix.mjcs.R
import com.wellenix.mjcs.performer.SmartCaptureImage
import com.wellenix.mjcs.ui.editor.ManualExtractionFragment
import io.fotoapparat.Fotoapparat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Has the camera stand-in play [luma] (w x h grey levels) from an image file, as a run names it. */
internal fun cameraPlays(luma: IntArray, w: Int, h: Int) {
    // Removed when the JVM exits.
    val file = File.createTempFile("camera", ".png").apply { deleteOnExit() }
    // Multiplying a luma by 0x010101 copies it into red, green and blue, so 200 becomes the grey
    // 0xC8C8C8. Pixels are laid out row by row, w to a row.
    ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, w, h, IntArray(w * h) { luma[it] * 0x010101 }, 0, w) }, "png", file)
    // This is a JVM-wide property, so each call replaces the picture for the next activity
    // started.
    System.setProperty(Fotoapparat.IMAGE_PROPERTY, file.path)
}

/** The capture screen started by its intent, with the camera stand-in playing a picture. */
@RunWith(RobolectricTestRunner::class)
class DocumentScannerActivityTest {
    /**
     * Not cleared between starts, so a test that starts several scanners sees all their reports in
     * order.
     */
    private val events = mutableListOf<Any>()
    private lateinit var scanner: ActivityController<DocumentScannerActivity>

    private fun start(type: Int, luma: IntArray, w: Int = 640, h: Int = 480, permitted: Boolean = true, extras: Intent.() -> Unit = {}): DocumentScannerActivity {
        cameraPlays(luma, w, h)
        // Grants persist for the test's application, so permitted = false alone does not take away
        // an earlier grant.
        if (permitted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Registered before the activity is built, so reports made during its first frames reach
        // the listener.
        MjcsEventService.registerService(RuntimeEnvironment.getApplication()) {
            it.setScannerListener(object : MjcsEventService.ScannerListener {
                override fun onDocumentScanned(image: SmartCaptureImage) { events += image }
                override fun onSelfie(bitmap: Bitmap) { events += bitmap }
                override fun onScannerError(error: ScannerError) { events += error }
            })
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), DocumentScannerActivity::class.java)
            .putExtra(DocumentScannerActivity.EXTRA_SCANNER_TYPE, type).apply(extras)
        scanner = Robolectric.buildActivity(DocumentScannerActivity::class.java, intent).setup()
        // Advances the main looper's clock by 3 s and runs what falls due, so a capture the
        // scanner makes by itself is done before start returns.
        idle(3000)
        return scanner.get()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun click(activity: DocumentScannerActivity, id: Int) {
        // Looks the control up in whichever fragment currently fills rootLayout, the scanner or
        // the crop editor. The !! fails the test if either is missing.
        activity.supportFragmentManager.findFragmentById(R.id.rootLayout)!!.requireView().findViewById<View>(id)!!.performClick()
        idle(1000)
    }

    /** Touches the screen at the middle of [view], as a finger would: only what shows there on top takes it. */
    private fun tap(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Dispatched from the root view at window coordinates, so hit testing picks the
            // receiver. For example, a 100 x 40 view at (20, 300) is touched at (70, 320).
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
        idle(1000)
    }

    @After
    fun tearDown() {
        // Only the controller from the latest start is torn down, and only if it was created and
        // is not already destroyed.
        if (::scanner.isInitialized && !scanner.get().isDestroyed) scanner.pause().stop().destroy()
    }

    @Test
    fun aSharpDocumentIsCapturedByItselfAndReportedCropped() {
        val activity = start(DocumentScannerActivity.SCANNER_TYPE_STANDARD, picture(640, 480))
        val image = (events.single() as SmartCaptureImage).image
        // The document in a 640 x 480 picture is 0.7 of each side, 448 x 336, so these ranges show
        // the still was cropped to the page.
        assertTrue("${image.width}x${image.height}", image.width in 440..470 && image.height in 330..350)
        assertTrue(activity.isFinishing)
    }

    /** The ID screen drawn: the picture inside the frame's band, the manual switch, Capture and cancel taken by taps. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theIdScreenShowsThePictureInItsFrameAndItsControlsTakeTaps() {
        // The manual toggle is turned on through extras, and Capture starts hidden, as checked
        // below.
        val activity = start(DocumentScannerActivity.SCANNER_TYPE_STANDARD, picture(640, 480, glare = true)) {
            putExtra(DocumentScannerActivity.EXTRA_MANUAL_CAPTURE_TOGGLE_ENABLED, true)
            putExtra(DocumentScannerActivity.EXTRA_CAMERA_MANUAL_CAPTURE_TOGGLE_SWITCH, 1)
        }
        // Under the native graphics mode, drawing makes real pixels. The whole window is rendered
        // once, before any taps.
        val screen = activity.window.decorView.let { root -> Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888).also { root.draw(Canvas(it)) } }
        // Samples the screen dx pixels in from a view's left edge, at its vertical middle.
        fun colourAt(view: View, dx: Int) = IntArray(2).also { view.getLocationInWindow(it) }.let { screen.getPixel(it[0] + dx, it[1] + view.height / 2) }
        val picture = colourAt(activity.findViewById(R.id.idCamera)!!, 4)
        // Equal red, green and blue mean the camera view shows the grey picture being played.
        assertTrue(Integer.toHexString(picture), Color.red(picture) == Color.green(picture) && Color.green(picture) == Color.blue(picture))
        // the glare shows as an error: the frame's band beside the picture is red
        assertEquals(activity.getColor(R.color.camera_frame_error), colourAt(activity.findViewById(R.id.idCameraFrame)!!, 2))

        val capture = activity.findViewById<View>(R.id.idCaptureButton)!!
        // Capture stays hidden until the manual switch is tapped.
        assertFalse(capture.isShown)
        tap(activity.findViewById(R.id.cameraManualCaptureSwitch)!!)
        assertTrue(capture.isShown)
        tap(activity.findViewById(R.id.cancelButton)!!)
        // The glare kept the scanner from capturing by itself, so cancel's code 6 is the only
        // event.
        assertEquals(6, (events.single() as ScannerError).error)
    }

    @Test
    fun aStillWithoutDocumentEdgesOpensTheCropEditorWhoseResultIsReported() {
        // With edges = false the page fills the whole picture, so no document outline can be
        // found.
        val activity = start(DocumentScannerActivity.SCANNER_TYPE_ADDRESS_OF_PROOF, picture(640, 480, edges = false))
        click(activity, R.id.captureButton)
        // The manual capture replaced the scanner fragment with the crop editor in the same
        // container.
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.rootLayout) is ManualExtractionFragment)
        click(activity, R.id.btnSubmit)
        val captured = events.single() as SmartCaptureImage
        // The editor's crop is a little narrower than the 640-pixel still, and the image is
        // flagged as cropped by hand.
        assertTrue(captured.isManuallyCropped && captured.image.width in 590..594)
    }

    @Test
    fun aSelfieIsReportedAsTaken() {
        start(DocumentScannerActivity.SCANNER_TYPE_SELFIE, picture(320, 240, edges = false), 320, 240)
            .let { click(it, R.id.captureButton) }
        // The selfie is reported at the camera's 320-pixel width.
        assertEquals(320, (events.single() as Bitmap).width)
    }

    @Test
    fun cancelAndBackReportCode6AndAMissingPermissionCode21() {
        start(DocumentScannerActivity.SCANNER_TYPE_STANDARD, picture(640, 480, edges = false)).let { click(it, R.id.cancelButton) }
        start(DocumentScannerActivity.SCANNER_TYPE_STANDARD, picture(640, 480, edges = false)).onBackPressed()
        // Needed because the first two starts granted the camera. The third start then reports 21
        // without any tap.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        start(DocumentScannerActivity.SCANNER_TYPE_STANDARD, picture(640, 480, edges = false), permitted = false)
        assertEquals(listOf(6, 6, 21), events.map { (it as ScannerError).error })
    }

    @Test
    fun aCameraErrorWithoutAMessageReportsCode5() {
        val activity = start(DocumentScannerActivity.SCANNER_TYPE_STANDARD, picture(640, 480, edges = false))
        // A RuntimeException with no message.
        activity.onError(RuntimeException())
        assertEquals(5, (events.single() as ScannerError).error)
        assertTrue(activity.isFinishing)
    }
}
