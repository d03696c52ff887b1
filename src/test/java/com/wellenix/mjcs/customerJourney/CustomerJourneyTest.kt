package com.wellenix.mjcs.customerJourney

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.preference.PreferenceManager
import com.dralarix.gbg.CordovaHost
import com.dralarix.gbg.CordovaHost.Companion.journeyId
import com.dralarix.gbg.CordovaHost.Companion.registeredService
import com.dralarix.gbg.CordovaHost.Companion.waitUntil
import com.gbgroup.idscan.bento.enterprice.Credentials
import com.wellenix.mjcs.R
import com.wellenix.mjcs.scanner.DocumentScannerActivity
import com.wellenix.mjcs.scanner.cameraPlays
import com.wellenix.mjcs.scanner.picture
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
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.time.Duration
import javax.net.ssl.HttpsURLConnection

/** Runs journeys from gbgInit in the Cordova host against the stand-in enterprise server. */
@RunWith(RobolectricTestRunner::class)
class CustomerJourneyTest {
    private val server = StandInServer(0, mapOf("DocumentNumber" to "L898902C3", "BirthDate" to "1974-08-12"))
    private lateinit var host: CordovaHost

    @Before
    fun setUp() {
        server.addDefinition("front-selfie", "Document and selfie", "FRONT_SIDE", "SELFIE")
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().socketFactory)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        host = CordovaHost()
    }

    @After
    fun tearDown() {
        server.stop()
        if (!host.activity.isDestroyed) host.destroy()
    }

    /** Calls gbgInit as the web view does and runs the journey activity it starts. */
    private fun gbgInit(definitionId: String): ActivityController<CustomerJourneyActivity> {
        host.plugins.exec("Gbg", "gbgInit", "cb1", """["$definitionId","profile","token-1","ref-1","${server.baseUrl()}"]""")
        registeredService()
        return Robolectric.buildActivity(CustomerJourneyActivity::class.java, shadowOf(host.activity).nextStartedActivity).setup()
    }

    private fun nextScannerIntent(journey: ActivityController<CustomerJourneyActivity>): Intent {
        var intent: Intent? = null
        waitUntil { intent = shadowOf(journey.get()).nextStartedActivity; intent != null }
        return intent!!
    }

    /** The scanner type of the next scanner the journey starts. */
    private fun nextScanner(journey: ActivityController<CustomerJourneyActivity>) =
        nextScannerIntent(journey).getIntExtra(DocumentScannerActivity.EXTRA_SCANNER_TYPE, 0)

    /** Runs the next scanner the journey starts, the camera stand-in playing [luma]. */
    private fun scan(journey: ActivityController<CustomerJourneyActivity>, luma: IntArray, w: Int, h: Int): DocumentScannerActivity {
        cameraPlays(luma, w, h)
        val scanner = Robolectric.buildActivity(DocumentScannerActivity::class.java, nextScannerIntent(journey)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        return scanner
    }

    @Test
    fun aTwoStepJourneyCompletesWithTheServersResult() {
        val journey = gbgInit("front-selfie")
        scan(journey, picture(640, 480), 640, 480)
        val selfie = scan(journey, picture(320, 240, edges = false), 320, 240)
        selfie.supportFragmentManager.findFragmentById(R.id.rootLayout)!!.requireView().findViewById<View>(R.id.captureButton)!!.performClick()
        waitUntil { journey.get().isFinishing }

        val result = host.results()
        assertTrue(result.contains("S01 cb1") && result.contains("\"response\":\"Passed\""))
        val stored = server.journey(journeyId(result)).uploads()
        assertEquals(listOf("FRONT_SIDE", "SELFIE"), stored.map { it["action"].asString })
        assertEquals("""[{"key":"customReference","value":"ref-1"}]""", stored[0]["additionalData"].toString())
    }

    @Test
    fun aServerErrorFailsTheJourney() {
        val journey = gbgInit("unknown")
        waitUntil { journey.get().isFinishing }

        val result = host.results()
        assertTrue(result.contains("F09 cb1") && result.contains("\"errorCode\":\"404\""))
        assertTrue(result.contains("Unknown journey definition unknown"))
    }

    @Test
    fun cancelInTheScannerCancelsTheJourney() {
        val journey = gbgInit("front-selfie")
        scan(journey, picture(640, 480, edges = false), 640, 480).onBackPressed()

        assertTrue(journey.get().isFinishing)
        assertTrue(host.results().contains("\"errorCode\":\"6\""))
    }

    @Test
    fun withoutADefinitionTheListenerOrTheUserPicksOne() {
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
        host.destroy()
        host = CordovaHost()
        gbgInit("front-selfie")
        val picked = Robolectric.buildActivity(CustomerJourneyActivity::class.java, intent).setup()
        assertEquals(DocumentScannerActivity.SCANNER_TYPE_STANDARD, nextScanner(picked))
    }
}
