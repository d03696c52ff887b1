/*
 * Drives the NFC-only flow through ReadIDActivity under Robolectric, with ChipIsoDep registered as
 * a shadow so that reads reach an in-memory ChipDocument through ChipCardService. start builds the
 * activity from ReadIDUI.createIntent; given a reader lambda, it injects an NfcReadViewModel whose
 * ReadNfcDocumentUseCase calls that lambda. standInReader puts the chip card in place, reports the
 * tag and starts a ConcurrentReadingTask. The tests then step the main looper with waitUntil and
 * check the screens, the session committed on StandInServer, the result pages and the failure
 * reported through ReadIDUI.
 */
package com.pelmelin.nfc

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import chip.ChipCardService
import chip.ChipDocument
import com.pelmelin.core.R
import com.pelmelin.core.ReadIDUI
import com.pelmelin.core.activities.BaseActivity.Companion.NAVIGATION_BLOCK_MS
import com.pelmelin.core.activities.ReadIDActivity
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.DocumentType
import com.pelmelin.core.configuration.ICAONFCAccessKey
import com.pelmelin.core.configuration.NFCResultDataMode
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.resultpage.model.ResultPageImage
import com.pelmelin.core.resultpage.model.ResultPageLabelText
import com.pelmelin.core.resultpage.model.ResultPageMrzText
import com.pelmelin.core.ReadIDData
import com.pelmelin.nfc.viewmodels.NFCResultSecurityViewModel
import com.pelmelin.nfc.viewmodels.ReadIdResultViewModel
import com.pelmelin.nfc.flows.NFCOnlyFlow
import com.pelmelin.nfc.fragments.NFCResultPagerFragment
import com.pelmelin.nfc.fragments.NfcImagesFragment
import com.pelmelin.nfc.fragments.NfcReadFragment
import com.pelmelin.nfc.results.NFCResult
import com.pelmelin.nfc.usecases.ReadNfcDocumentUseCase
import com.pelmelin.nfc.viewmodels.NfcReadViewModel
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO
import javax.net.ssl.HttpsURLConnection
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.util.Cancellable
import nl.galtatia.nfcjmrtd.imagedecoders.DefaultImageDecoder
import nl.galtatia.nfcjmrtd.ChipIsoDep
import nl.galtatia.nfcjmrtd.ConcurrentReadingTask
import nl.galtatia.nfcjmrtd.MRTDProgressCallback
import nl.galtatia.nfcjmrtd.MRTDReadRequest
import nl.galtatia.nfcjmrtd.ReadSessionLogger
import nl.galtatia.nfcjmrtd.utils.ElapsedClock
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowIsoDep
import org.robolectric.shadows.ShadowNfcAdapter
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Jobs R2 and R3: the NFC screen from ReadIDUI.createIntent, the read behind the licence check, and the result pages. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ChipIsoDep::class])
class NfcReadTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Initialisers and init blocks run in their textual order, so the socket factory and this
     * device's chip location are set before the NFC settings below.
     */
    private val server = StandInServer(0, emptyMap()).apply {
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext().socketFactory)
        // Registers a chip location for the Robolectric device's manufacturer and model; the first
        // test expects BACK_MIDDLE_RIGHT for it.
        addDeviceLocation(android.os.Build.MANUFACTURER, android.os.Build.MODEL, 9)
    }

    init {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        // Both the package feature and the adapter's hardware flag are set, so that the adapter
        // enabled below exists.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        // With animations off, the instructions are laid out but not played.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Each configure block runs after the defaults, so a test can override any of them.
     */
    private fun flow(vararg configure: NFCOnlyFlow.() -> Unit) = NFCOnlyFlow(
        ICAONFCAccessKey("XA0001234", "850101", "300101", DocumentType.PASSPORT),
        DocumentInfo("P<", "NLD", "850101", "300101"),
    ).apply {
        baseURL = server.baseUrl()
        accessKey = "journey-1:token-1"
        shouldUsePinning = false
        configure.forEach { it() }
    }

    /**
     * Encodes a 24 by 32 JPEG with ImageIO; the read test expects the decoded face image to be 24
     * wide.
     */
    private fun face() = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(24, 32, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()

    /** The chip stand-in read by the reading task in place of the licence-checked MRTDManager. */
    private var reads = 0

    /**
     * Returns a reader with the signature ReadNfcDocumentUseCase takes. It counts the call in
     * reads, puts the chip behind ChipIsoDep, adds the image decoder and reports the tag to the
     * flow's callback. It then starts a ConcurrentReadingTask on a Robolectric IsoDep and returns
     * the started task as the Cancellable.
     */
    private fun standInReader(chip: ChipDocument) = { _: Activity, request: MRTDReadRequest, callback: MRTDProgressCallback ->
        reads++
        ChipIsoDep.card = ChipCardService(chip).apply { open() }
        Image.addDecoder(DefaultImageDecoder())
        val session = request.readIDSession
        callback.onTagFound(session, ShadowNfcAdapter.createMockTag())
        ConcurrentReadingTask(session, request, ElapsedClock.now(), ReadSessionLogger(app, session), null, callback, null,
            ShadowIsoDep.newInstance(), 2000, 2000) {}.apply { start() }
    }

    /** Starts the flow; with a reader, the NFC screen's view model reads through it. */
    private fun start(flow: NFCOnlyFlow, reader: ((Activity, MRTDReadRequest, MRTDProgressCallback) -> Cancellable)? = null): ActivityController<ReadIDActivity> {
        // The controller is built but not yet created, so the lifecycle callback below is in place
        // before any fragment exists.
        val controller = Robolectric.buildActivity(ReadIDActivity::class.java, ReadIDUI.createIntent(app, flow))
        if (reader != null) {
            // onFragmentPreCreated fires before NfcReadFragment's onCreate. Creating the view
            // model there, with this factory, stores it for the fragment, so the fragment's own
            // lookup gets this instance. The false registers the callback for this manager only.
            controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentPreCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
                    if (f is NfcReadFragment) ViewModelProvider(f, object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>) =
                            NfcReadViewModel(readNFCDocumentUseCase = ReadNfcDocumentUseCase(readDocument = reader)) as T
                    }).get(NfcReadViewModel::class.java)
                }
            }, false)
        }
        // setup runs create, start, post-create, resume and makes the activity visible.
        return controller.setup()
    }

    /** Runs the main looper, its clock 50 ms further each round, until [condition] holds, failing after ten seconds. */
    private fun waitUntil(condition: () -> Boolean) {
        // The deadline is measured in wall time, while the looper's clock moves only by idleFor.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            // idleFor moves the paused main looper's clock 50 ms ahead and runs what came due; the
            // sleep gives the reading threads time to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * The fragment now in the container; throws if there is none.
     */
    private fun ReadIDActivity.fragment() = supportFragmentManager.findFragmentById(R.id.fragmentContainer)!!

    /**
     * Gets the view model stored for that fragment, which is the injected one whenever start was
     * given a reader.
     */
    private fun ReadIDActivity.viewModel() = ViewModelProvider(fragment()).get(NfcReadViewModel::class.java)

    @Test
    fun theNfcScreenShowsTheInstructionsForTheDocumentAndTheReadMeetsTheLicenceCheck() {
        val activity = start(flow()).get()
        // No reader is injected here, so the test waits until the screen has its state and an
        // alert dialog is up.
        waitUntil { activity.viewModel().state.value != null && ShadowAlertDialog.getLatestAlertDialog() != null }

        val data = activity.viewModel().state.value!!
        // The device location comes from the server entry registered for this model.
        assertEquals(listOf("PASSPORT", DeviceNFCLocation.BACK_MIDDLE_RIGHT), listOf(data.internalDocumentType.name, data.deviceNFCLocation))
        assertEquals(View.VISIBLE, activity.findViewById<View>(com.pelmelin.nfc.R.id.animationView)!!.visibility)
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById<TextView>(android.R.id.message)!!.text.contains("license has expired"))
    }

    @Test
    fun aReadOnTheChipStandInIsCommittedAndItsResultPagesFinishTheFlow() {
        val chip = ChipDocument.passport("XA0001234", "850101", "300101", "DE BRUIJN", "ANNA", face())
        // frames as a device draws them, and a drawing pass pending (its sync barrier) when the navigation block
        // lifts: the lift, a plain message, waits for it, while an ask at that millisecond goes ahead and is refused
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val controller = start(flow(), standInReader(chip))
        val activity = controller.get()
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f !is NfcImagesFragment) return
                val queue = Looper.getMainLooper().queue
                // lift is when the navigation block ends. A sync barrier is held from one
                // millisecond before until one after, so a plain message due at lift waits behind
                // it, while asynchronous messages still run.
                val lift = SystemClock.uptimeMillis() + NAVIGATION_BLOCK_MS
                var barrier = 0
                Handler.createAsync(Looper.getMainLooper()).apply {
                    // Handler.createAsync posts asynchronous messages, which pass a sync barrier,
                    // so both the posting and the removal run on time.
                    postAtTime({ barrier = queue.postSyncBarrier() }, lift - 1)
                    postAtTime({ queue.removeSyncBarrier(barrier) }, lift + 1)
                }
            }
        }, false)
        val states = mutableListOf<NfcReadViewModel.ProcessState>()
        // observeForever needs no lifecycle owner and records every process state from the first
        // one on.
        activity.viewModel().uiState.observeForever { states.add(it.processState) }
        waitUntil { activity.fragment() is NFCResultPagerFragment }
        // the result pages are shown once: the image-loading screen and they are the back stack
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Two entries, the images screen and the result pages; navigating to the result pages a
        // second time would add a third.
        assertEquals(2, activity.supportFragmentManager.backStackEntryCount)

        // At least one Reading state reported a total length, so progress was reported during the
        // read.
        assertTrue(states.any { it is NfcReadViewModel.ProcessState.Reading && it.totalLength > 0 })
        assertTrue(states.last() is NfcReadViewModel.ProcessState.IdleState)
        // one read request starts one read, whatever the screen's later states
        assertEquals(1, reads)
        val session = ReadIDUI.getResult(NFCResult::class.java, null)!!
        assertEquals(24, session.faceImage!!.width)
        // The server holds a committed record under the session id that the read produced.
        assertNotNull(server.readIdSession(session.readIDSession!!.sessionId).committed())

        // the data page on screen: face, names, dates and the MRZ; the security page: access control and verdicts
        val data = ReadIdResultViewModel().liveResult.value!!
        assertEquals(data.size, activity.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter!!.itemCount)
        // The face image is the second item on the data page.
        assertTrue(data.first { it is ResultPageImage } === data[1])
        assertTrue(data.any { it is ResultPageLabelText && it.value == "DE BRUIJN" })
        assertTrue(data.any { it is ResultPageLabelText && it.labelId == R.string.readid_date_of_expiry && it.value == "300101" })
        // Two MRZ rows are expected.
        assertEquals(2, data.count { it is ResultPageMrzText })
        val security = NFCResultSecurityViewModel().results!!.value!!
        assertTrue(security.any { it is ResultPageLabelText && it.labelId == R.string.readid_type_access_control && it.value == "BAC" })
        assertTrue(security.any { it is ResultPageLabelText && it.labelId == R.string.readid_document_signer })
        // the simple mode leaves out the full sections and the MRZ
        (ReadIDData.getFlow() as NFCOnlyFlow).nfcResultScreenConfiguration.nfcResultDataMode = NFCResultDataMode.SIMPLE
        assertTrue(ReadIdResultViewModel().liveResult.value!!.none { it is ResultPageMrzText })
        (ReadIDData.getFlow() as NFCOnlyFlow).nfcResultScreenConfiguration.nfcResultDataMode = NFCResultDataMode.ALL

        // The primary button ends the flow, which the next lines expect to finish with RESULT_OK.
        activity.findViewById<View>(R.id.btnPrimary)!!.performClick()
        waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).resultCode)
    }

    /**
     * Waits for the activity to finish, then pairs its result code with the failure reason
     * ReadIDUI holds, or null when there is none.
     */
    private fun finishedWith(controller: ActivityController<ReadIDActivity>): Pair<Int, FailureReason?> {
        waitUntil { controller.get().isFinishing }
        return shadowOf(controller.get()).resultCode to ReadIDUI.getFailure()?.failureReason
    }

    @Test
    fun aWrongDocumentOrAccessKeyEndsTheNfcOnlyFlowWithItsFailure() {
        val licence = ChipDocument.drivingLicence("D1NLD15094962111", "5094962111", "15031985", "DE BRUIJN", "ANNA", face())
        // A driving-licence chip read in a passport flow.
        assertEquals(Activity.RESULT_CANCELED to FailureReason.WRONG_DOCUMENT_TYPE, finishedWith(start(flow(), standInReader(licence))))

        val otherPassport = ChipDocument.passport("XB9999999", "850101", "300101", "DE BRUIJN", "ANNA", face())
        // A passport with another document number, so the flow's access key cannot open the chip.
        assertEquals(Activity.RESULT_CANCELED to FailureReason.NFC_ACCESS_CONTROL_ERROR, finishedWith(start(flow(), standInReader(otherPassport))))
    }

    @Test
    fun aDocumentWithoutChipIsWarnedOfAndCancellingReportsTheMissingChip() {
        // The server answers with document info for the flow's document before the activity
        // starts, and the screen shows the warning dialog instead of starting a read.
        server.addDocumentInfo("icao", "1765929600000\nICAO,P<,NLD,,,PASSPORT_FRONT_LOW,NO_CHIP,NONE,NONE,false\n".toByteArray(), "P<", "NLD", "850101", "300101")
        val controller = start(flow())
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(app.getString(R.string.readid_no_chip_warning_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // skipping is not allowed by default, so the first button cancels; the failure stays the warning's
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(Activity.RESULT_CANCELED to FailureReason.NO_CHIP, finishedWith(controller))
    }

    @Test
    fun withoutResultPagesTheReadFinishesTheFlowWithItsSession() {
        val chip = ChipDocument.passport("XA0001234", "850101", "300101", "DE BRUIJN", "ANNA", face())
        // With every result page turned off, the flow is expected to finish straight after the
        // read.
        val controller = start(flow({
            nfcResultScreenConfiguration.nfcResultDataMode = NFCResultDataMode.NONE
            nfcResultScreenConfiguration.shouldShowVerificationResult = false
            nfcResultScreenConfiguration.shouldShowSecurityResult = false
            nfcResultScreenConfiguration.shouldShowFaceImage = false
        }), standInReader(chip))
        assertEquals(Activity.RESULT_OK to null, finishedWith(controller))
        // The primary identifier read from the chip reaches the NFCResult.
        assertEquals("DE BRUIJN", ReadIDUI.getResult(NFCResult::class.java, null)!!.readIDSession!!.documentContent.primaryIdentifier)
    }

    @Test
    fun aLostChipShowsTheErrorAndTheReaderStartsAgain() {
        // ReaderStatus.withReason is not accessible, so reflection builds a FAILED_FATAL status
        // with the TAG_LOST reason.
        val lost = ReaderStatus::class.java.getDeclaredMethod("withReason", ReaderStatus.ReasonCode::class.java)
            .apply { isAccessible = true }.invoke(ReaderStatus.FAILED_FATAL, ReaderStatus.ReasonCode.TAG_LOST) as ReaderStatus
        val chip = standInReader(ChipDocument.passport("XA0001234", "850101", "300101", "DE BRUIJN", "ANNA", face()))
        // The first call reports that status at once and returns a Cancellable that does nothing;
        // every later call reads the chip.
        val controller = start(flow(), { activity, request, callback ->
            if (reads == 0) {
                reads++
                callback.onDocumentFinished(request.readIDSession, null, null, lost)
                Cancellable {}
            } else chip(activity, request, callback)
        })
        // The error view lives in the nfc module's R, not the core one.
        waitUntil { controller.get().findViewById<View>(com.pelmelin.nfc.R.id.tvError)!!.visibility == View.VISIBLE }
        assertEquals(FailureReason.NFC_ERROR, ReadIDUI.getFailure()!!.failureReason)
        // the reader started again at once reads the chip
        waitUntil { controller.get().fragment() is NFCResultPagerFragment }
        // Exactly two reads: the lost one and the one after it.
        assertEquals(2, reads)
    }
}
