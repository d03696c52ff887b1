/*
 * Checks, under Robolectric, that the intent from ReadIDUI.createIntent resolves to ReadIDActivity
 * with the manifest's theme and single-top launch mode. It also checks that the activity opens on
 * NfcReadFragment with the configured bar colours and the secure window flag, and that back
 * finishes it with RESULT_CANCELED and a USER_CANCELLED failure. A second test checks how long the
 * dialog shown for a discovered tag lives. ReadIDUI keeps its result, failure and flow between
 * tests, so clearAllData runs after each one.
 */
package com.pelmelin.core

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.nfc.NfcAdapter
import android.os.Bundle
import android.os.Looper
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.pelmelin.core.NavigationTest.TestFlow
import com.pelmelin.core.NavigationTest.TestResult
import com.pelmelin.core.NavigationTest.TestScreen
import com.pelmelin.core.activities.ReadIDActivity
import com.pelmelin.core.configuration.DocumentType
import com.pelmelin.core.configuration.ICAONFCAccessKey
import com.pelmelin.core.results.FailureReason
import com.pelmelin.nfc.flows.NFCOnlyFlow
import com.pelmelin.nfc.fragments.NfcReadFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Job R1: ReadIDUI's intent starts ReadIDActivity on the flow's first screen in the flow's colours;
 * back cancels as the user's cancellation; a tag found outside the read screen shows the
 * remove-document dialog, dismissed with the activity.
 */
@RunWith(RobolectricTestRunner::class)
class ReadIDActivityTest {
    /**
     * The Robolectric application; the intent is created, and its activity info resolved, against
     * this context and its package manager.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = ReadIDUI.clearAllData()

    @Test
    fun startsOnTheFirstScreenInTheFlowsColoursAndCancelsOnBack() {
        // A passport access key with no document info; NFCOnlyFlow opens on the NFC read screen.
        val flow = NFCOnlyFlow(ICAONFCAccessKey("XA0001234", "850101", "300101", DocumentType.PASSPORT), null)
        val intent = ReadIDUI.createIntent(app, flow)
        // Resolving through the package manager reads the manifest entry, so the theme and launch
        // mode checked below are the declared ones.
        val info = app.packageManager.getActivityInfo(intent.component!!, 0)
        assertEquals(ReadIDActivity::class.java.name, info.name)
        assertEquals(R.style.readid_theme, info.theme)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode)
        val controller = Robolectric.buildActivity(ReadIDActivity::class.java, intent).setup()
        val activity = controller.get()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is NfcReadFragment)
        assertEquals(ContextCompat.getColor(activity, R.color.readid_os_status_bar_color), activity.window.statusBarColor)
        assertEquals(ContextCompat.getColor(activity, R.color.readid_os_navigation_bar_color), activity.window.navigationBarColor)
        // The bitwise and isolates the FLAG_SECURE bit among the window's other flags.
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)

        activity.onBackPressedDispatcher.onBackPressed()
        // Back goes through OnBackPressedDispatcher; idling the main looper runs the work it posts
        // before finishing and the result are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(FailureReason.USER_CANCELLED, ReadIDUI.getFailure()!!.failureReason)

        // A result is set by hand so that the next assertions show clearAllData wipes the result
        // as well as the failure.
        ReadIDData.setResult(TestResult())
        ReadIDUI.clearAllData()
        assertNull(ReadIDUI.getResult(TestResult::class.java, null))
        assertNull(ReadIDUI.getFailure())
    }

    @Test
    fun aTagFoundShowsTheRemoveDocumentDialogUntilTheActivityGoes() {
        // Started as restored, so that a screen that does not take tags itself is shown instead of the NFC screen.
        val controller = Robolectric.buildActivity(ReadIDActivity::class.java, ReadIDUI.createIntent(app, TestFlow())).setup(Bundle())
        // TestScreen does not take tags itself, so the tag intent below falls to the activity's
        // own handling.
        controller.get().nextTo(TestScreen::class.java, null)
        shadowOf(Looper.getMainLooper()).idle()
        // newIntent delivers the tag through onNewIntent, as a single-top activity receives it.
        controller.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The dialog must go with the activity; one still showing after destroy would outlive its
        // window.
        controller.pause().stop().destroy()
        assertFalse(dialog.isShowing)
    }
}
