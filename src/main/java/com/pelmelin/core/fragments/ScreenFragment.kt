package com.pelmelin.core.fragments

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import com.pelmelin.core.R
import com.pelmelin.core.ServiceLocator
import com.pelmelin.core.events.ReadIDEvent
import com.pelmelin.core.events.ScreenPresented
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.NavigationRequest
import com.pelmelin.core.utils.isClientServerSession
import com.pelmelin.core.viewmodels.AppFailureViewModel
import com.pelmelin.core.viewmodels.NavigableViewModel

/**
 * A screen with a title, a primary and a secondary button, dialogs, analytics and the navigation
 * its view models request. Back presses go to backButtonPressed.
 */
abstract class ScreenFragment : BaseFragment() {

    private var rootView: View? = null
    private var dialog: AlertDialog? = null
    private var lastForegroundRealtime = 0L

    private val appFailureViewModel: AppFailureViewModel
        get() = ViewModelProvider(this).get(AppFailureViewModel::class.java)

    abstract fun backButtonPressed()

    abstract fun primaryButtonPressed()

    /**
     * The secondary button goes back, unless a screen gives it another action.
     */
    open fun secondaryButtonPressed() = backButtonPressed()

    abstract fun getScreen(): Screen

    abstract fun getScreenName(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = backButtonPressed()
        })
    }

    /**
     * A run left in the background longer than the flow allows fails when it comes back.
     */
    override fun onStart() {
        super.onStart()
        appFailureViewModel.getTimeoutReason(SystemClock.elapsedRealtime(), lastForegroundRealtime)?.let {
            cancelWithFailure(it)
        }
    }

    override fun onResume() {
        super.onResume()
        trackScreenPresentedEvent()
        trackFragmentStartedEvent()
    }

    override fun onPause() {
        super.onPause()
        if (!isRemoving && activity?.isFinishing != true) trackFragmentPausedEvent()
    }

    override fun onStop() {
        lastForegroundRealtime = SystemClock.elapsedRealtime()
        super.onStop()
    }

    override fun onDestroyView() {
        hideDialog()
        rootView = null
        super.onDestroyView()
    }

    /**
     * Shows the buttons of rootView with the given texts (0 hides a button) and sends their
     * clicks to primaryButtonPressed and secondaryButtonPressed. setTitle then acts on rootView.
     */
    open fun initViews(rootView: View, @StringRes primaryButtonTextId: Int, @StringRes secondaryButtonTextId: Int) {
        this.rootView = rootView
        rootView.findViewById<TextView>(R.id.btnPrimary)?.bind(primaryButtonTextId) { primaryButtonPressed() }
        rootView.findViewById<TextView>(R.id.btnSecondary)?.bind(secondaryButtonTextId) { secondaryButtonPressed() }
    }

    private fun TextView.bind(@StringRes textId: Int, onClick: () -> Unit) {
        visibility = if (textId == 0) View.GONE else View.VISIBLE
        if (textId != 0) setText(textId)
        setOnClickListener { onClick() }
    }

    fun setTitle(@StringRes titleId: Int) {
        rootView?.findViewById<TextView>(R.id.tvTitle)?.setText(titleId)
    }

    /**
     * The buttons take no clicks while work is in progress.
     */
    open fun showProgress(show: Boolean) {
        rootView?.findViewById<View>(R.id.btnPrimary)?.isEnabled = !show
        rootView?.findViewById<View>(R.id.btnSecondary)?.isEnabled = !show
    }

    /**
     * Buttons are given by string id, 0 for none: the first is the positive button, the second
     * the neutral one, the third the negative one.
     */
    fun showDialog(
        title: String,
        message: String,
        @StringRes positiveTextId: Int,
        positiveListener: DialogInterface.OnClickListener?,
        @StringRes neutralTextId: Int,
        neutralListener: DialogInterface.OnClickListener?,
        @StringRes negativeTextId: Int,
        negativeListener: DialogInterface.OnClickListener?,
        cancelable: Boolean
    ) {
        val context = context ?: return
        hideDialog()
        dialog = AlertDialog.Builder(context, R.style.readid_dialog_theme)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
            .apply {
                if (positiveTextId != 0) setPositiveButton(positiveTextId, positiveListener)
                if (neutralTextId != 0) setNeutralButton(neutralTextId, neutralListener)
                if (negativeTextId != 0) setNegativeButton(negativeTextId, negativeListener)
            }
            .show()
    }

    fun hideDialog() {
        dialog?.dismiss()
        dialog = null
    }

    fun isDialogShowing(): Boolean = dialog?.isShowing == true

    /**
     * Records the failure for this screen and ends the run as cancelled.
     */
    fun cancelWithFailure(failureReason: FailureReason, nfcAttempts: Int = 0) {
        ServiceLocator.failureRepository.updateFailure(failureReason, getScreen(), nfcAttempts)
        backTo(Cancel::class.java)
    }

    /**
     * Carries out the view model's navigation requests, each once.
     */
    fun observeNavigation(viewModel: NavigableViewModel) {
        viewModel.navigation.observe(viewLifecycleOwner) { request ->
            if (request == null) return@observe
            viewModel.markNavigationRequestHandled()
            when (request) {
                is NavigationRequest.NextToFragment -> nextTo(request.fragmentClass, null)
                is NavigationRequest.BackToFragment -> backTo(request.fragmentClass)
                is NavigationRequest.CancelWithFailure -> {
                    if (request.clearData) {
                        ServiceLocator.readIDDataRepository.apply {
                            readIDSession = null
                            resetData(false, false)
                        }
                    }
                    cancelWithFailure(request.reason, request.nfcAttempts)
                }
                is NavigationRequest.ErrorOnSession -> showSessionError(request)
            }
        }
    }

    /**
     * The failure screen of a server error: the mapped failure is recorded, and the user retries
     * (which clears it) or cancels with it.
     */
    private fun showSessionError(request: NavigationRequest.ErrorOnSession) {
        LogUtils.w(TAG, "Session error on ${request.sessionError}", request.exception)
        val viewModel = appFailureViewModel
        val shouldConnectToServer = ServiceLocator.readIDDataRepository.flow?.isClientServerSession() == true
        val failureReason = viewModel.mapToFailureReason(request.exception, false, shouldConnectToServer)
        viewModel.reportFailure(failureReason, getScreen(), false, request.nfcAttempts)
        showDialog(
            getString(R.string.readid_connection_error_title),
            getString(R.string.readid_connection_error_message),
            R.string.readid_try_again,
            { _, _ ->
                viewModel.clearFailure()
                request.retryCallback()
            },
            0,
            null,
            R.string.readid_cancel,
            { _, _ ->
                trackFragmentCancelledEvent()
                backTo(Cancel::class.java)
            },
            false
        )
    }

    fun trackEvent(event: ReadIDEvent) {
        ServiceLocator.readIDDataRepository.flow?.readIDTracker?.trackEvent(event)
    }

    fun trackScreenPresentedEvent() {
        val readIDDataRepository = ServiceLocator.readIDDataRepository
        trackEvent(ScreenPresented(getScreenName(), readIDDataRepository.internalDocumentType, readIDDataRepository.getLastPageType()))
    }

    open fun trackFragmentStartedEvent() {
        LogUtils.i(TAG, "${getScreenName()} started")
    }

    open fun trackFragmentPausedEvent() {
        LogUtils.i(TAG, "${getScreenName()} paused")
    }

    open fun trackFragmentCancelledEvent() {
        LogUtils.i(TAG, "${getScreenName()} cancelled")
    }

    private val accessibilityManager: AccessibilityManager?
        get() = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager

    fun isAccessibilityServiceEnabled(): Boolean =
        accessibilityManager?.let { it.isEnabled && it.isTouchExplorationEnabled } == true

    /**
     * Stops what a screen reader is saying, so it speaks the new content.
     */
    fun interruptAccessibilityServices() {
        accessibilityManager?.takeIf { it.isEnabled }?.interrupt()
    }

    companion object {
        private const val TAG = "ScreenFragment"
    }
}
