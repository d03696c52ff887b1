/*
 * Runs customer journeys end to end under Robolectric. gbgInit is called through CordovaHost's
 * plugin bridge, and the CustomerJourneyActivity it starts is built from the host's next started
 * intent. The scanners and ReadID screens that the journey starts are either run on a camera
 * picture or answered with a result. StandInServer holds the journey definitions and records
 * uploads and NFC skips, which the tests read back by the journey id found in the host's output.
 * NFC, camera permission and the HTTPS socket factory are set up before each test, and the host is
 * destroyed afterwards unless it already was.
 */
package com.wellenix.mjcs.customerJourney

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Looper
import android.view.View
import androidx.preference.PreferenceManager
import com.dralarix.gbg.CordovaHost
import com.dralarix.gbg.CordovaHost.Companion.journeyId
import com.dralarix.gbg.CordovaHost.Companion.registeredService
import com.dralarix.gbg.CordovaHost.Companion.waitUntil
import com.gbgroup.idscan.bento.enterprice.Credentials
import com.gbgroup.idscan.bento.enterprice.EnterpriseService
import com.gbgroup.idscan.bento.enterprice.ResponseUpload
import com.gbgroup.idscan.bento.enterprice.journey.Action
import com.pelmelin.core.ReadIDData
import com.pelmelin.core.activities.ReadIDActivity
import com.pelmelin.core.configuration.ICAONFCAccessKey
import com.pelmelin.core.results.Failure
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen
import com.pelmelin.nfc.flows.NFCOnlyFlow
import com.pelmelin.nfc.results.NFCResult
import com.wellenix.mjcs.R
import com.wellenix.mjcs.nfc.NFCError
import com.wellenix.mjcs.nfc.NFCScanning
import com.wellenix.mjcs.scanner.DocumentScannerActivity
import com.wellenix.mjcs.scanner.cameraPlays
import com.wellenix.mjcs.scanner.picture
import nl.galtatia.mrtd.model.ReadIDSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.time.Duration
import javax.net.ssl.HttpsURLConnection

/** Runs journeys from gbgInit in the Cordova host against the stand-in enterprise server. */
@RunWith(RobolectricTestRunner::class)
class CustomerJourneyTest {
    /**
     * The map is the document data the server returns for a journey; the NFC step builds its
     * access key from it.
     */
    private val server = StandInServer(0, mapOf("DocumentNumber" to "L898902C3", "BirthDate" to "1974-08-12", "ExpiryDate" to "2032-04-15"))
    private lateinit var host: CordovaHost

    @Before
    fun setUp() {
        // Each definition has an id, a name and the actions it asks for, in order.
        server.addDefinition("front-selfie", "Document and selfie", "FRONT_SIDE", "SELFIE")
        server.addDefinition("front-nfc", "Document and chip", "FRONT_SIDE", "NFC")
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        nfc().setEnabled(true)
        // Connections to the server go through its client socket factory; the socket factory is
        // set again whenever another server is used.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().socketFactory)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // A new host per test, so no plugin state carries over.
        host = CordovaHost()
    }

    @After
    fun tearDown() {
        server.stop()
        // A test may already have destroyed the host or replaced it.
        if (!host.activity.isDestroyed) host.destroy()
    }

    private fun nfc() = shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication()))

    /** Calls gbgInit as the web view does and runs the journey activity it starts. */
    private fun gbgInit(definitionId: String, baseUrl: String = server.baseUrl()): ActivityController<CustomerJourneyActivity> {
        // The JSON arguments are the definition id, a profile, the token, the custom reference and
        // the base URL; results come back under callback id cb1.
        host.plugins.exec("Gbg", "gbgInit", "cb1", """["$definitionId","profile","token-1","ref-1","$baseUrl"]""")
        registeredService()
        // The journey activity is built from the intent the plugin started on the host.
        return Robolectric.buildActivity(CustomerJourneyActivity::class.java, shadowOf(host.activity).nextStartedActivity).setup()
    }

    private fun nextScannerIntent(journey: ActivityController<CustomerJourneyActivity>): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes each intent it returns, so every started scanner is handed
        // out once.
        waitUntil { intent = shadowOf(journey.get()).nextStartedActivity; intent != null }
        return intent!!
    }

    /** The scanner type of the next scanner the journey starts. */
    private fun nextScanner(journey: ActivityController<CustomerJourneyActivity>) =
        nextScannerIntent(journey).getIntExtra(DocumentScannerActivity.EXTRA_SCANNER_TYPE, 0)

    /** Runs the next scanner the journey starts, the camera stand-in playing [luma]. */
    private fun scan(journey: ActivityController<CustomerJourneyActivity>, luma: IntArray, w: Int, h: Int): DocumentScannerActivity {
        // Set before the scanner is built, so the scanner's camera gets these frames from the
        // start.
        cameraPlays(luma, w, h)
        val scanner = Robolectric.buildActivity(DocumentScannerActivity::class.java, nextScannerIntent(journey)).setup().get()
        // Three seconds of looper time let the scanner take in frames before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return scanner
    }

    @Test
    fun aTwoStepJourneyCompletesWithTheServersResult() {
        val journey = gbgInit("front-selfie")
        scan(journey, picture(640, 480), 640, 480)
        val selfie = scan(journey, picture(320, 240, edges = false), 320, 240)
        // The selfie is taken by clicking the capture button in the scanner's root fragment.
        selfie.supportFragmentManager.findFragmentById(R.id.rootLayout)!!.requireView().findViewById<View>(R.id.captureButton)!!.performClick()
        waitUntil { journey.get().isFinishing }

        val result = host.results()
        // The host's output must carry callback cb1 and the server's Passed response.
        assertTrue(result.contains("S01 cb1") && result.contains("\"response\":\"Passed\""))
        val stored = server.journey(journeyId(result)).uploads()
        assertEquals(listOf("FRONT_SIDE", "SELFIE"), stored.map { it["action"].asString })
        // The reference given to gbgInit is sent as additional data with the first upload.
        assertEquals("""[{"key":"customReference","value":"ref-1"}]""", stored[0]["additionalData"].toString())
    }

    @Test
    fun aServerErrorFailsTheJourney() {
        // An id the server does not know makes it answer with error code 404.
        val journey = gbgInit("unknown")
        waitUntil { journey.get().isFinishing }

        val result = host.results()
        assertTrue(result.contains("F09 cb1") && result.contains("\"errorCode\":\"404\""))
        assertTrue(result.contains("Unknown journey definition unknown"))
    }

    @Test
    fun cancelInTheScannerCancelsTheJourney() {
        val journey = gbgInit("front-selfie")
        // Back in the first scanner ends the whole journey, reported with error code 6.
        scan(journey, picture(640, 480, edges = false), 640, 480).onBackPressed()

        assertTrue(journey.get().isFinishing)
        assertTrue(host.results().contains("\"errorCode\":\"6\""))
    }

    @Test
    fun withoutADefinitionTheListenerOrTheUserPicksOne() {
        // A config with no definition id leaves the choice of journey to the activity.
        val config = CustomerJourneyConfig.Builder(server.baseUrl(), Credentials()).build()
        val intent = Intent(RuntimeEnvironment.getApplication(), CustomerJourneyActivity::class.java)
            .putExtra(CustomerJourneyActivity.EXTRA_CONFIG, config)

        // no listener: the user chooses from the server's list
        val chosen = Robolectric.buildActivity(CustomerJourneyActivity::class.java, intent).setup()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).listView.performItemClick(null, 0, 0)
        assertEquals(DocumentScannerActivity.SCANNER_TYPE_STANDARD, nextScanner(chosen))

        // with the preference, the plugin's listener picks the id gbgInit was given
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("customer_journey_definition", true).commit()
        // The host is rebuilt before gbgInit is called again, now with the preference set.
        host.destroy()
        host = CordovaHost()
        gbgInit("front-selfie")
        val picked = Robolectric.buildActivity(CustomerJourneyActivity::class.java, intent).setup()
        assertEquals(DocumentScannerActivity.SCANNER_TYPE_STANDARD, nextScanner(picked))
    }

    /** Runs a front-nfc journey to its NFC step on [on]; the ReadID screens it starts, if any. */
    private fun toNfcStep(on: StandInServer = server): Pair<ActivityController<CustomerJourneyActivity>, IntentForResult?> {
        val journey = gbgInit("front-nfc", on.baseUrl())
        scan(journey, picture(640, 480), 640, 480)
        var started: IntentForResult? = null
        // Stops when a screen is started for a result, or when the journey finishes without one,
        // as happens with NFC off or access data missing.
        waitUntil { started = startedForResult(journey.get()); started != null || journey.get().isFinishing }
        return journey to started
    }

    /** What [activity] started for a result since the last look; scanners, started without, are passed over. */
    private fun startedForResult(activity: Activity) =
        generateSequence { shadowOf(activity).nextStartedActivityForResult }.firstOrNull { it.requestCode >= 0 }

    /** The ReadID screens end with [resultCode], [reason] and [session] left as the flow leaves them. */
    private fun readEnds(step: Pair<ActivityController<CustomerJourneyActivity>, IntentForResult?>, resultCode: Int,
                         reason: FailureReason? = null, session: ReadIDSession? = null): String {
        // The failure and result are written into ReadIDData as the ReadID screens would leave
        // them, before the journey receives their result.
        reason?.let { ReadIDData.setFailure(Failure(it, Screen.NFC_READ, 1, false)) }
        session?.let { ReadIDData.setResult(NFCResult(it, null, null)) }
        // Delivers the result code to the journey for the intent it started.
        shadowOf(step.first.get()).receiveResult(step.second!!.intent, resultCode, null)
        return ended(step.first)
    }

    private fun ended(journey: ActivityController<CustomerJourneyActivity>): String {
        waitUntil { journey.get().isFinishing }
        return host.results()
    }

    @Test
    fun theNfcStepReadsTheChipWithTheDocumentsDataAndTheJourneyGoesOn() {
        val step = toNfcStep()
        assertEquals(ReadIDActivity::class.java.name, step.second!!.intent.component!!.className)
        val flow = ReadIDData.getFlow() as NFCOnlyFlow
        val key = flow.nfcAccessKey as ICAONFCAccessKey
        // The server's birth and expiry dates reach the key converted to the YYMMDD format the
        // flow declares.
        assertEquals(listOf("L898902C3", "740812", "320415", "YYMMDD"),
            listOf(key.documentNumber, key.dateOfBirth, key.dateOfExpiry, flow.dateFormat.name))
        assertEquals(server.baseUrl() + "idscanenterprisesvc/odata/v1/ODataServlet/", flow.baseURL)

        val result = readEnds(step, Activity.RESULT_OK, session = ReadIDSession())
        assertTrue(result.contains("S01 cb1") && result.contains("\"response\":\"Passed\""))
        // After the step, the flow's access key is the journey id and the token joined by a colon.
        assertEquals("${journeyId(result)}:token-1", flow.accessKey)
        val journey = server.journey(journeyId(result))
        assertEquals(listOf("FRONT_SIDE", "NFC"), journey.uploads().map { it["action"].asString })
        // A successful read records no NFC skip.
        assertEquals(emptyList<String>(), journey.nfcSkips())
    }

    @Test
    fun everyFailedNfcStepIsSkippedWithItsReasonAndTheJourneyGoesOn() {
        // Each failed step must still leave the journey passed, with exactly one skip reason
        // stored on the server.
        fun skipped(result: String, on: StandInServer = server) = on.journey(journeyId(result)).nfcSkips().single()
            .also { assertTrue(result.contains("\"response\":\"Passed\"")) }

        assertEquals("User cancelled error", skipped(readEnds(toNfcStep(), Activity.RESULT_CANCELED, FailureReason.USER_CANCELLED)))
        assertEquals("Access control error", skipped(readEnds(toNfcStep(), Activity.RESULT_CANCELED, FailureReason.NFC_ACCESS_CONTROL_ERROR)))
        // RESULT_OK with an NFC_ERROR failure and no session set is skipped as an empty session
        // id.
        assertEquals("Session ID was empty", skipped(readEnds(toNfcStep(), Activity.RESULT_OK, FailureReason.NFC_ERROR)))

        // With NFC off, the journey skips the step without starting a screen; NFC is turned back
        // on before the next journey.
        nfc().setEnabled(false)
        val noNfc = toNfcStep()
        nfc().setEnabled(true)
        assertEquals(null, noNfc.second)
        assertEquals("Device does not support NFC", skipped(ended(noNfc.first)))

        // This server has no expiry date, so the NFC step has no complete access data.
        val withoutExpiry = StandInServer(0, mapOf("DocumentNumber" to "L898902C3", "BirthDate" to "1974-08-12"))
        withoutExpiry.addDefinition("front-nfc", "Document and chip", "FRONT_SIDE", "NFC")
        // The second server has its own certificate, so the default socket factory is switched to
        // it.
        HttpsURLConnection.setDefaultSSLSocketFactory(withoutExpiry.clientContext().socketFactory)
        val noAccessData = toNfcStep(withoutExpiry)
        assertEquals(null, noAccessData.second)
        assertEquals("Access data is null or empty", skipped(ended(noAccessData.first), withoutExpiry))
        withoutExpiry.stop()

        // an http:// base URL is refused before any screen starts
        var refused: NFCError? = null
        // The server is unchanged apart from the http scheme.
        val http = EnterpriseService(server.baseUrl().replace("https:", "http:"), Credentials())
        // NFCScanning is driven directly on the finished journey activity; the refusal must come
        // back through onFailure, and nothing must be started for a result.
        NFCScanning(noAccessData.first.get(), http, "j1").startActivityForResult(
            ResponseUpload("j1", Action.NFC, null),
            object : NFCScanning.NfcListener {
                override fun onSuccess(nextRequiredAction: Action) = Unit
                override fun onFailure(error: NFCError, nextRequiredAction: Action) { refused = error }
            })
        waitUntil { refused != null }
        assertEquals("HTTP not allowed", refused!!.message)
        assertEquals(null, startedForResult(noAccessData.first.get()))
    }
}
