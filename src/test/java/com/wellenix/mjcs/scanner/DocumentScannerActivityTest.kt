package com.wellenix.mjcs.scanner

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import com.wellenix.mjcs.MjcsEventService
import com.wellenix.mjcs.R
import com.wellenix.mjcs.performer.SmartCaptureImage
import com.wellenix.mjcs.ui.editor.ManualExtractionFragment
import io.fotoapparat.Fotoapparat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Has the camera stand-in play [luma] (w x h grey levels) from an image file, as a run names it. */
internal fun cameraPlays(luma: IntArray, w: Int, h: Int) {
    val file = File.createTempFile("camera", ".png").apply { deleteOnExit() }
    ImageIO.write(BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, w, h, IntArray(w * h) { luma[it] * 0x010101 }, 0, w) }, "png", file)
    System.setProperty(Fotoapparat.IMAGE_PROPERTY, file.path)
}

/** Job J2: the capture screen started by its intent, with the camera stand-in playing a picture. */
@RunWith(RobolectricTestRunner::class)
class DocumentScannerActivityTest {
    private val events = mutableListOf<Any>()
    private lateinit var scanner: ActivityController<DocumentScannerActivity>

    private fun start(type: Int, luma: IntArray, w: Int = 640, h: Int = 480, permitted: Boolean = true): DocumentScannerActivity {
        cameraPlays(luma, w, h)
        if (permitted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        MjcsEventService.registerService(RuntimeEnvironment.getApplication()) {
            it.setScannerListener(object : MjcsEventService.ScannerListener {
                override fun onDocumentScanned(image: SmartCaptureImage) { events += image }
                override fun onSelfie(bitmap: Bitmap) { events += bitmap }
                override fun onScannerError(error: ScannerError) { events += error }
            })
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), DocumentScannerActivity::class.java)
            .putExtra(DocumentScannerActivity.EXTRA_SCANNER_TYPE, type)
        scanner = Robolectric.buildActivity(DocumentScannerActivity::class.java, intent).setup()
        idle(3000)
        return scanner.get()
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun click(activity: DocumentScannerActivity, id: Int) {
        activity.supportFragmentManager.findFragmentById(R.id.rootLayout)!!.requireView().findViewById<View>(id)!!.performClick()
        idle(1000)
    }

    @After
    fun tearDown() {
        if (::scanner.isInitialized && !scanner.get().isDestroyed) scanner.pause().stop().destroy()
    }

    @Test
    fun aSharpDocumentIsCapturedByItselfAndReportedCropped() {
        val activity = start(DocumentScannerActivity.SCANNER_TYPE_STANDARD, picture(640, 480))
        val image = (events.single() as SmartCaptureImage).image
        assertTrue("${image.width}x${image.height}", image.width in 440..470 && image.height in 330..350)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aStillWithoutDocumentEdgesOpensTheCropEditorWhoseResultIsReported() {
        val activity = start(DocumentScannerActivity.SCANNER_TYPE_ADDRESS_OF_PROOF, picture(640, 480, edges = false))
        click(activity, R.id.captureButton)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.rootLayout) is ManualExtractionFragment)
        click(activity, R.id.btnSubmit)
        val captured = events.single() as SmartCaptureImage
        assertTrue(captured.isManuallyCropped && captured.image.width in 590..594)
    }

    @Test
    fun aSelfieIsReportedAsTaken() {
        start(DocumentScannerActivity.SCANNER_TYPE_SELFIE, picture(320, 240, edges = false), 320, 240)
            .let { click(it, R.id.captureButton) }
        assertEquals(320, (events.single() as Bitmap).width)
    }

    @Test
    fun cancelAndBackReportCode6AndAMissingPermissionCode21() {
        start(DocumentScannerActivity.SCANNER_TYPE_STANDARD, picture(640, 480, edges = false)).let { click(it, R.id.cancelButton) }
        start(DocumentScannerActivity.SCANNER_TYPE_STANDARD, picture(640, 480, edges = false)).onBackPressed()
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        start(DocumentScannerActivity.SCANNER_TYPE_STANDARD, picture(640, 480, edges = false), permitted = false)
        assertEquals(listOf(6, 6, 21), events.map { (it as ScannerError).error })
    }
}
