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
import com.pelmelin.core.results.FailureReason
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
 * Job R1: ReadIDUI's intent starts ReadIDActivity in the flow's colours; back cancels as the user's
 * cancellation; a tag found shows the remove-document dialog. The activity is started as restored,
 * which skips the flow's first screen (the NFC module's), and a test screen is shown instead.
 */
@RunWith(RobolectricTestRunner::class)
class ReadIDActivityTest {

    @After
    fun tearDown() = ReadIDUI.clearAllData()

    @Test
    fun startsInTheFlowsColoursAndCancelsOnBack() {
        val intent = ReadIDUI.createIntent(RuntimeEnvironment.getApplication(), TestFlow())
        val info = RuntimeEnvironment.getApplication().packageManager.getActivityInfo(intent.component!!, 0)
        assertEquals(ReadIDActivity::class.java.name, info.name)
        assertEquals(R.style.readid_theme, info.theme)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode)
        val controller = Robolectric.buildActivity(ReadIDActivity::class.java, intent).setup(Bundle())
        val activity = controller.get()
        activity.nextTo(TestScreen::class.java, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ContextCompat.getColor(activity, R.color.readid_os_status_bar_color), activity.window.statusBarColor)
        assertEquals(ContextCompat.getColor(activity, R.color.readid_os_navigation_bar_color), activity.window.navigationBarColor)
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)

        // A tag found during the read shows the remove-document dialog, which goes with the activity.
        controller.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)

        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(FailureReason.USER_CANCELLED, ReadIDUI.getFailure()!!.failureReason)
        controller.destroy()
        assertFalse(dialog.isShowing)

        ReadIDData.setResult(TestResult())
        ReadIDUI.clearAllData()
        assertNull(ReadIDUI.getResult(TestResult::class.java, null))
        assertNull(ReadIDUI.getFailure())
    }
}
