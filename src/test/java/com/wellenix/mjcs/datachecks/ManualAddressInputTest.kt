/*
 * Robolectric tests that start a customer journey through the host's plugin call and drive its
 * manual address form against a local HTTPS StandInServer. setUp registers an address definition,
 * routes every HttpsURLConnection through the server's client context, runs gbgInit with the
 * server's base URL, and builds the activity the host then started. Tests type into fields, click
 * and wait, then check the form's errors, the JSON the host received or what the server stored.
 * FormHost holds only the fragment, so its back handling can be checked outside a journey.
 */
package com.wellenix.mjcs.datachecks

import android.Manifest
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dralarix.gbg.CordovaHost
import com.dralarix.gbg.CordovaHost.Companion.journeyId
import com.dralarix.gbg.CordovaHost.Companion.registeredService
import com.dralarix.gbg.CordovaHost.Companion.waitUntil
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.wellenix.mjcs.R
import com.wellenix.mjcs.customerJourney.CustomerJourneyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import javax.net.ssl.HttpsURLConnection

/** A host that leaves back presses to the platform, as an AndroidX activity does by default. */
class FormHost : AppCompatActivity(), ManualAddressInputFragment.Listener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // commitNow adds the fragment synchronously, so its view exists as soon as the activity's
        // onCreate returns.
        supportFragmentManager.beginTransaction().add(android.R.id.content, ManualAddressInputFragment()).commitNow()
    }

    /**
     * Left empty because this host is only used to press back, never to upload.
     */
    override fun onStartUploadingDataChecks(houseNameOrNumber: String, streetName: String, postCode: String, town: String) {}
}

/** The address step of a journey started from gbgInit, against the stand-in enterprise server. */
@RunWith(RobolectricTestRunner::class)
class ManualAddressInputTest {
    private val server = StandInServer(0, emptyMap())
    private lateinit var host: CordovaHost
    private lateinit var journey: CustomerJourneyActivity

    @Before
    fun setUp() {
        // Registered before gbgInit, whose first argument names this "address" definition.
        server.addDefinition("address", "Address", "ADDRESS")
        // This is a JVM-wide default that tearDown does not restore, so each setUp sets it again
        // for its own server.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().socketFactory)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        host = CordovaHost()
        // Arguments go as a JSON array string, and the last is the server's base URL, so the
        // journey talks to this server.
        host.plugins.exec("Gbg", "gbgInit", "cb1", """["address","profile","token-1","ref-1","${server.baseUrl()}"]""")
        registeredService()
        // Builds the journey from the exact intent gbgInit started on the host activity, so it
        // gets those extras; setup() takes it through create, start and resume.
        journey = Robolectric.buildActivity(CustomerJourneyActivity::class.java, shadowOf(host.activity).nextStartedActivity).setup().get()
        // The form appears only after the journey has loaded, so this polls rather than checking
        // once.
        waitUntil { journey.findViewById<Button>(R.id.continueButton) != null }
    }

    @After
    fun tearDown() {
        server.stop()
        host.destroy()
    }

    /**
     * setText fires the field's text watchers, so formatting and validation run as they would for
     * typing.
     */
    private fun type(field: Int, text: String) = journey.requireViewById<TextInputEditText>(field).setText(text)

    private fun error(layout: Int) = journey.requireViewById<TextInputLayout>(layout).error

    private fun continueButton() = journey.requireViewById<Button>(R.id.continueButton)

    /**
     * "London " and "sw1a 1aa" show the trailing space being trimmed and the postcode being
     * uppercased with its space removed, as the first test checks on the server.
     */
    private fun fillValidAddress() {
        type(R.id.houseNameOrNumberTextInputEditText, "12/B")
        type(R.id.streetNameTextInputEditText, "High Street")
        type(R.id.townTextInputEditText, "London ")
        type(R.id.postCodeTextInputEditText, "sw1a 1aa")
    }

    @Test
    fun aValidAddressIsUploadedAndTheJourneyCompletes() {
        fillValidAddress()
        continueButton().performClick()
        // The upload runs asynchronously, and the journey finishes only once it has passed.
        waitUntil { journey.isFinishing }

        val result = host.results()
        assertTrue(result.contains("\"response\":\"Passed\""))
        // The first upload recorded for the journey named in the result holds the address that was
        // sent.
        val address = server.journey(journeyId(result)).uploads()[0]["address"].asJsonObject
        assertEquals("London", address["town"].asString)
        assertEquals("SW1A1AA", address["postCode"].asString)
    }

    @Test
    fun invalidOrMissingEntriesShowTheirErrorsAndKeepContinueDisabled() {
        // An empty form cannot continue.
        assertFalse(continueButton().isEnabled)
        fillValidAddress()
        // the postcode is uppercased and loses its space as it is typed
        assertEquals("SW1A1AA", journey.requireViewById<TextInputEditText>(R.id.postCodeTextInputEditText).text.toString())
        assertTrue(continueButton().isEnabled)

        type(R.id.postCodeTextInputEditText, "SW1")
        assertEquals(journey.getString(R.string.MJCS_datachecks_postcode_input_error), error(R.id.postCodeTextInputLayout))
        type(R.id.townTextInputEditText, "Stoke-on-Trent")
        assertEquals(journey.getString(R.string.MJCS_datachecks_town_input_error), error(R.id.townTextInputLayout))
        assertFalse(continueButton().isEnabled)

        // This goes back to a valid postcode and an empty town. A missing field shows no error,
        // yet continue stays disabled until every field is filled and valid.
        type(R.id.postCodeTextInputEditText, "SW1A1AA")
        type(R.id.townTextInputEditText, "")
        assertNull(error(R.id.postCodeTextInputLayout))
        assertNull(error(R.id.townTextInputLayout))
        assertFalse(continueButton().isEnabled)
    }

    @Test
    fun anUploadErrorShowsTheErrorDialogAndKeepsTheForm() {
        fillValidAddress()
        // With the server stopped, the upload on click must fail.
        server.stop()
        continueButton().performClick()
        waitUntil { ShadowDialog.getLatestDialog() != null }

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertFalse(journey.isFinishing)
        // The form stays, with its button still clickable, so the user can retry.
        assertTrue(continueButton().isClickable)
    }

    @Test
    fun cancelOnTheFormCancelsTheJourney() {
        journey.requireViewById<Button>(R.id.cancelButton).performClick()

        assertTrue(journey.isFinishing)
        // Cancelling reports error code 6 to the host.
        assertTrue(host.results().contains("\"errorCode\":\"6\""))
    }

    @Test
    fun backOnTheFormInAPlainHostLeavesTheHost() {
        val form = Robolectric.buildActivity(FormHost::class.java).setup().get()
        // If the fragment kept an enabled back callback here, the press would not reach the
        // activity's default finish.
        form.onBackPressed()
        assertTrue(form.isFinishing)
    }

    @Test
    fun theFormsBackHandlingEndsWithTheForm() {
        fillValidAddress()
        continueButton().performClick()
        waitUntil { journey.supportFragmentManager.findFragmentByTag(ManualAddressInputFragment.TAG) == null }
        // Once the form's fragment is gone, no enabled back callback is left on the journey, so a
        // press is not swallowed by the departed form.
        assertFalse(journey.onBackPressedDispatcher.hasEnabledCallbacks())
    }
}
