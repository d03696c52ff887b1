/*
 * Runs BaseActivity under Robolectric with a minimal NFC-only flow, using fragments whose
 * NavigableViewModel requests the activity carries out. start registers the flow through
 * ReadIDUI.createIntent and initialises ServiceLocator before the activity is built, and tearDown
 * clears the static run data. Each step blocks further navigation for 500 ms, so tests advance the
 * main looper by 600 ms between steps. They then assert back stack counts, finishing state, result
 * codes and the failure recorded on ReadIDUI.
 */
package com.pelmelin.core

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.viewModels
import org.robolectric.RuntimeEnvironment
import com.pelmelin.core.activities.BaseActivity
import com.pelmelin.core.configuration.DocumentType
import com.pelmelin.core.configuration.ICAONFCAccessKey
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCOnlyFlowInterface
import com.pelmelin.core.fragments.Finish
import com.pelmelin.core.fragments.ScreenFragment
import com.pelmelin.core.results.BaseResult
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.SessionError
import com.pelmelin.core.viewmodels.NavigableViewModel
import java.net.UnknownHostException
import java.time.Duration
import nl.galtatia.mrtd.model.ReadIDSession
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The navigation the view models request through BaseActivity: Cancel, Finish, the back stack, the debounce and session errors. */
@RunWith(RobolectricTestRunner::class)
class NavigationTest {

    /**
     * The flow supplies only what NFCOnlyFlowInterface demands: a passport access key, no document
     * info and no instruction carousel.
     */
    class TestFlow : Flow(), NFCOnlyFlowInterface {
        override val nfcAccessKey = ICAONFCAccessKey("X12345678", "900101", "300101", DocumentType.PASSPORT)
        override val documentInfo = null
        override val preventChipSupportDialog = false
        override fun allowSkipReadingAfterAttempts() = -1
        override fun shouldShowInstructionCarousel() = false
    }

    class TestResult : BaseResult()

    /**
     * Exposes the protected navigateTo so a test can issue any NavigationRequest from outside.
     */
    class TestViewModel : NavigableViewModel() {
        fun request(request: NavigationRequest) = navigateTo(request)
    }

    /** A screen whose view model's requests are carried out; back cancels as a user cancellation. */
    open class TestScreen : ScreenFragment() {
        /**
         * viewModels() scopes the view model to each fragment, so every screen has its own, and a
         * test reaches it through the fragment found in the container.
         */
        val viewModel: TestViewModel by viewModels()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context)

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) = observeNavigation(viewModel)

        override fun backButtonPressed() = viewModel.request(NavigationRequest.CancelWithFailure(FailureReason.USER_CANCELLED, false))
        override fun primaryButtonPressed() = Unit
        override fun getScreen() = Screen.NFC_READ
        override fun getScreenName() = "test"
    }

    /**
     * This is a separate class so that BackToFragment and backTo can tell the two screens apart.
     */
    class OtherScreen : TestScreen()

    class TestActivity : BaseActivity() {
        override val language: String? = null
    }

    private lateinit var controller: ActivityController<TestActivity>
    private val activity get() = controller.get()

    private fun start(flow: Flow = TestFlow()): TestActivity {
        ReadIDUI.createIntent(RuntimeEnvironment.getApplication(), flow)
        ServiceLocator.init(RuntimeEnvironment.getApplication(), true)
        controller = Robolectric.buildActivity(TestActivity::class.java).setup()
        return activity
    }

    /** Navigates and lets the 500 ms navigation block of the step pass. */
    private fun next(fragmentClass: Class<out TestScreen>): TestScreen {
        activity.nextTo(fragmentClass, null)
        idle(600)
        // The new screen is read from fragmentContainer, the container each step replaces.
        return activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as TestScreen
    }

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @After
    fun tearDown() = ReadIDUI.clearAllData()

    @Test
    fun finishIsNotDroppedInsideTheDebounce() {
        start()
        // A result is set first so that Finish can return it with RESULT_OK and ReadIDUI.getResult
        // can read it back.
        ServiceLocator.readIDDataRepository.setResult(TestResult())
        activity.nextTo(TestScreen::class.java, null)
        activity.nextTo(Finish::class.java, null)
        // No looper time passes between the two nextTo calls, yet Finish still ends the activity
        // inside the block.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(ReadIDUI.getResult(TestResult::class.java, null) is TestResult)
    }

    @Test
    fun backStackAndDebounce() {
        start()
        // Looper time passes after start so the first step does not fall inside a block.
        idle(600)
        val first = next(TestScreen::class.java)
        next(OtherScreen::class.java)
        // Within the block a second navigation is dropped.
        activity.nextTo(TestScreen::class.java, null)
        activity.nextTo(OtherScreen::class.java, null)
        idle(600)
        // The stack holds TestScreen, OtherScreen and the accepted TestScreen; the OtherScreen
        // requested within the block was never added.
        assertEquals(3, activity.supportFragmentManager.backStackEntryCount)

        (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as TestScreen).viewModel
            .request(NavigationRequest.BackToFragment(TestScreen::class.java))
        idle(600)
        // BackToFragment pops down to the first TestScreen on the stack rather than the nearer
        // one, leaving one entry that is the same fragment instance.
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        assertSame(first, activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer))
        assertFalse(activity.isFinishing)

        // Going back past the first screen cancels.
        activity.backTo(OtherScreen::class.java)
        idle(600)
        activity.backTo(OtherScreen::class.java)
        assertTrue(activity.isFinishing)
        // Leaving this way is a cancellation, so the result code is RESULT_CANCELED rather than
        // OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun cancelWithFailureClearsTheRunsData() {
        start()
        idle(600)
        val screen = next(TestScreen::class.java)
        // A session is set so the test can see CancelWithFailure clear it along with the NFC
        // access key.
        ServiceLocator.readIDDataRepository.readIDSession = ReadIDSession()
        screen.viewModel.request(NavigationRequest.CancelWithFailure(FailureReason.NO_CHIP, nfcAttempts = 3))
        assertTrue(activity.isFinishing)
        assertNull(ReadIDData.getReadIDSession())
        assertNull(ReadIDData.getNFCAccessKey())
        // The reason and attempt count given to CancelWithFailure survive the activity finishing.
        assertEquals(3, ReadIDUI.getFailure()!!.nfcAttempts)
        assertEquals(FailureReason.NO_CHIP, ReadIDUI.getFailure()!!.failureReason)
    }

    @Test
    fun sessionErrorRetriesOrCancelsWithTheMappedReason() {
        start(TestFlow().apply { baseURL = "https://127.0.0.1/"; accessKey = "key" })
        idle(600)
        val screen = next(TestScreen::class.java)
        var retries = 0
        // The lambda is the retry action, and counting its calls shows whether the positive button
        // retried.
        val error = NavigationRequest.ErrorOnSession(SessionError.COMMIT, UnknownHostException(), { retries++ })
        screen.viewModel.request(error)
        // UnknownHostException maps to SERVER_SESSION_ERROR, which is recorded as soon as the
        // request is handled, before any button is pressed.
        assertEquals(FailureReason.SERVER_SESSION_ERROR, ReadIDUI.getFailure()!!.failureReason)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // idle(0) runs the tasks the click posted without moving the clock.
        idle(0)
        assertEquals(1, retries)
        // Retrying clears the recorded failure.
        assertNull(ReadIDUI.getFailure())

        // The same request raises the dialog again. This time the negative button finishes the
        // activity and keeps the mapped reason.
        screen.viewModel.request(error)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle(0)
        assertTrue(activity.isFinishing)
        assertEquals(FailureReason.SERVER_SESSION_ERROR, ReadIDUI.getFailure()!!.failureReason)
    }
}
