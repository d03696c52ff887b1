/*
 * Drives an NFC chip-reading screen. A view switcher holds two children: an instruction animation
 * (index 0) and a read view (index 1). The view model publishes animation data, which feeds the
 * instruction view and carousel. It also publishes a UiState, which updateUi turns into the shown
 * child, read-screen widgets, dialogs and read starts. onStart registers an adapter-state receiver
 * and starts the reader; onStop undoes both and halts the animations. The flags displayedChild,
 * debouncing, processErrorShown and cancelTracked are shared by these paths and gate repeated UI
 * updates, delayed callbacks and analytics events.
 */
package com.pelmelin.nfc.fragments

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.drawable.Animatable
import android.nfc.NfcAdapter
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.viewModels

import com.pelmelin.core.R
import com.pelmelin.core.animations.InstructionView
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.events.NFCAnimationFinished
import com.pelmelin.core.events.NFCAnimationStarted
import com.pelmelin.core.events.NFCDisabled
import com.pelmelin.core.events.NFCEnabled
import com.pelmelin.core.events.NFCFinished
import com.pelmelin.core.events.NFCProcessFinished
import com.pelmelin.core.events.NFCReadProcessFinished
import com.pelmelin.core.events.NFCSkipClicked
import com.pelmelin.core.events.NFCStarted
import com.pelmelin.core.fragments.RotatableFragment
import com.pelmelin.core.fragments.ScreenFragment
import com.pelmelin.core.results.FailureReason
import com.pelmelin.core.results.Screen
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.NfcUtils
import com.pelmelin.core.utils.ReadIDViewDecorator
import com.pelmelin.core.viewmodels.NFCAnimationViewData
import com.pelmelin.nfc.animations.NfcInstructionView
import com.pelmelin.nfc.components.InstructionCarousel
import com.pelmelin.nfc.databinding.FragmentNfcBinding
import com.pelmelin.nfc.viewmodels.NfcReadViewModel
import com.pelmelin.nfc.viewmodels.NfcReadViewModel.ProcessState
import com.pelmelin.nfc.viewmodels.NfcReadViewModel.UiState

import nl.galtatia.nfcjmrtd.MRTDReadRequest

/**
 * Fragment that shows the NFC instruction animation and controls the NFC chip reading process.
 *
 * - Controls [InstructionCarousel]
 * - Receives fragment start/stop events. Starts/stops reading and animations.
 *
 * @see NfcReadViewModel
 */
internal class NfcReadFragment : ScreenFragment(), RotatableFragment {

    /**
     * Scoped to this fragment by viewModels(), so it survives configuration changes while the
     * binding and views are rebuilt.
     */
    private val viewModel: NfcReadViewModel by viewModels()
    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter below depends on
     * that window.
     */
    private var _binding: FragmentNfcBinding? = null
    /**
     * Created lazily in initViews and reused by later calls; cleared in onDestroyView so a new
     * view gets a new instance.
     */
    private var instructionView: InstructionView<NFCAnimationViewData>? = null

    /**
     * Either CHILD_ANIMATION (0) or CHILD_READ (1). Screen names, analytics events, and whether
     * the animation or carousel may play all read this field.
     */
    private var displayedChild = 0

    /**
     * True for DEBOUNCE_TIME milliseconds after shouldDebounce returns false.
     */
    private var debouncing = false
    /**
     * Kept so unregisterNfcReceiver removes exactly the registered receiver; it is set to null
     * afterwards, so a second unregister does nothing.
     */
    private var nfcStateReceiver: BroadcastReceiver? = null
    /**
     * Set once by trackCancellation and never reset in this class, so cancellation events are sent
     * at most once per fragment instance.
     */
    private var cancelTracked = false
    /**
     * While true, Waiting states do not redraw the read screen, so a shown error or success view
     * stays visible. It is set when either is shown, and cleared after ERROR_TIME or in onStop.
     */
    private var processErrorShown = false

    /**
     * Non-null assertion: reading this before onCreateView or after onDestroyView throws a
     * NullPointerException.
     */
    private val binding: FragmentNfcBinding
        get() = _binding!!

    /**
     * Back does not leave the screen here; it asks the view model to resume reading.
     */
    override fun backButtonPressed() {
        viewModel.resumeNfcRead()
    }

    override fun getScreen(): Screen {
        // Only the animation child reports NFC_ANIMATION; every other index reports NFC_READ.
        return if (displayedChild == CHILD_ANIMATION) Screen.NFC_ANIMATION else Screen.NFC_READ
    }

    override fun getScreenName(): String {
        // Animation child gives "nfc_animation". On the read child before a tag is found, the
        // result is "nfc_help" if the instructions have played at least once, otherwise
        // "nfc_start". After a tag is found it is "nfc_read".
        return if (displayedChild == CHILD_ANIMATION) SCREEN_NAME_ANIMATION
        else if (!viewModel.tagFound) {
            if (viewModel.instructionsPlayCount != 0) SCREEN_NAME_HELP else SCREEN_NAME_START
        } else SCREEN_NAME_READ
    }

    /**
     * Runs from onCreateView, onStart, the adapter receiver and the chip "try anyway" button, so
     * each step must tolerate repeats. Without a context it does nothing.
     */
    override fun initViews(rootView: View, primaryButtonTextId: Int, secondaryButtonTextId: Int) {
        val ctx = context ?: return
        binding.animation.animationView.apply {
            setTitle(R.string.readid_read_chip)
            setText(0)
            // Reuses the existing instruction view so repeated initViews calls do not rebuild it.
            setInstructionView(instructionView ?: NfcInstructionView(ctx).also {
                instructionView = it
            })
            // The count comes from the view model, which outlives this view, so it carries across
            // view recreation.
            setPlayCount(viewModel.instructionsPlayCount)
            // A natural end of the animation reports true; primaryButtonPressed reports the same
            // event with false.
            setListener { viewModel.onAnimationFinished(true) }
        }

        initChildViews()

        val uiResources = viewModel.uiResources
        binding.nfcFragment.apply {
            tvInstruction.setTextColor(
                uiResources.get(
                    ctx,
                    UIResources.ReadIDColor.TEXT_COLOR
                )
            )
            ReadIDViewDecorator.styleProgressBar(progressBar.pbWaitProgress, uiResources)
            // Both the indeterminate and determinate drawables are tinted, because updateNfcScreen
            // switches the bar between those modes. SRC_IN paints each drawable's shape in the
            // loading color.
            progress.indeterminateDrawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                uiResources.get(ctx, UIResources.ReadIDColor.LOADING_COLOR),
                BlendModeCompat.SRC_IN
            )
            progress.progressDrawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                uiResources.get(ctx, UIResources.ReadIDColor.LOADING_COLOR),
                BlendModeCompat.SRC_IN
            )
            tvProgress.setTextColor(uiResources.get(ctx, UIResources.ReadIDColor.TEXT_COLOR))
            ivSuccess.drawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                uiResources.get(ctx, UIResources.ReadIDColor.SUCCESS_COLOR),
                BlendModeCompat.SRC_IN
            )
            tvError.setTextColor(uiResources.get(ctx, UIResources.ReadIDColor.TEXT_COLOR))
            tvError.apply {
                // Index 1 of compoundDrawablesRelative is the top drawable. The layout must give
                // tvError a top drawable, since the entry is dereferenced directly.
                compoundDrawablesRelative[1].colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    uiResources.get(ctx, UIResources.ReadIDColor.ERROR_COLOR),
                    BlendModeCompat.SRC_IN
                )
            }
            ReadIDViewDecorator.styleSecondaryButton(tvSkipReading, uiResources)
            // Skipping goes through a confirmation dialog first.
            tvSkipReading.setOnClickListener { showSkipDialog() }
        }


        // No slide transition here, because this restores the current child rather than
        // navigating.
        showChild(displayedChild, false)
    }

    /**
     * Both children are set up again after the change, and any running animation and carousel are
     * stopped. Reapplying the current animation data then restarts only what the displayed child
     * allows.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        initChildViews()
        binding.animation.animationView.stopAnimation()
        binding.nfcFragment.instructionCarousel.stop()
        applyAnimationData(viewModel.state.value)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentNfcBinding.inflate(inflater, container, false)
        // On recreation the saved child index is pushed into the view model before uiState is read
        // below.
        if (savedInstanceState != null) {
            viewModel.setNfcScreenIndex(
                savedInstanceState
                    .getInt(INSTANCE_STATE_DISPLAYED_CHILD)
            )
        }
        val uiStateScreen = viewModel.uiState.value?.nfcScreen
        // Falls back to the animation child when the view model has no UiState yet.
        displayedChild = uiStateScreen?.index ?: CHILD_ANIMATION
        // initViews needs the binding, so it runs only after inflation.
        initViews(binding.root, 0, 0)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The animation is stopped while the binding still exists. Then the instruction view and
        // binding are dropped so the next view starts fresh.
        binding.animation.animationView.stopAnimation()
        instructionView = null
        _binding = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreateView to restore which child was showing.
        outState.putInt(INSTANCE_STATE_DISPLAYED_CHILD, displayedChild)
    }

    override fun onStart() {
        super.onStart()
        // The receiver is registered before the reader starts. startReader shows the NFC-disabled
        // dialog when the adapter is off.
        viewModel.preventDocumentRemovalDialog()
        registerNfcReceiver()
        view?.let { initViews(it, 0, 0) }
        startReader()
    }

    override fun onStop() {
        super.onStop()
        // Mirrors onStart. Resetting processErrorShown keeps an error lockout from carrying into
        // the next start.
        unregisterNfcReceiver()
        stopReader()
        showAnimation(false)
        showCarousel(false)
        processErrorShown = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both observers use viewLifecycleOwner, so they stop when the view is destroyed and never
        // run against a null binding.
        viewModel.state.observe(
            viewLifecycleOwner,
            ::applyAnimationData
        )
        viewModel.uiState.observe(
            viewLifecycleOwner,
            ::updateUi
        )
        observeNavigation(viewModel)
    }

    override fun primaryButtonPressed() {
        // Ends the animation manually (false), as opposed to the animation's own finish listener
        // (true).
        viewModel.onAnimationFinished(false)
    }

    override fun showProgress(show: Boolean) {
        super.showProgress(show)
        // showProgress can be called while there is no view, so the binding is checked first.
        if (_binding != null) {
            binding.nfcFragment.progressBar.pbWaitProgress.visibility =
                if (show) View.VISIBLE else View.GONE
        }
    }

    /** Initializes both switcher children, then restores the currently displayed child. */
    private fun initChildViews() {
        // displayedChild is switched to each index while that child is set up by the base class,
        // then restored, so the field ends as it started.
        val previousChild = displayedChild
        displayedChild = CHILD_READ
        super.initViews(binding.vsAnimationVsRead.getChildAt(displayedChild), 0, 0)
        // Applies to the read child, which was set up just before.
        setTitle(R.string.readid_nfc_read_title)

        displayedChild = CHILD_ANIMATION
        // Only the animation child gets primary button text.
        super.initViews(binding.vsAnimationVsRead.getChildAt(displayedChild), R.string.readid_nfc_animation_primary_button, 0)

        displayedChild = previousChild
    }

    private fun shouldDebounce(): Boolean {
        // Returns false at most once per 500 ms window. The first call sets the flag and schedules
        // its reset; calls inside the window return true. For example, calls at 0, 200 and 600 ms
        // return false, true, false.
        return if (debouncing) {
            true
        } else {
            debouncing = true
            handler.postDelayed({ debouncing = false }, DEBOUNCE_TIME.toLong())
            false
        }
    }

    private fun showCarousel(show: Boolean) {
        val carousel = binding.nfcFragment.instructionCarousel
        // Plays only when asked, the read child is shown and the Waiting state wants the carousel.
        // Every other case stops and hides it.
        if (show && displayedChild == CHILD_READ && shouldShowCarousel()) {
            carousel.visibility = View.VISIBLE
            carousel.start()
        } else {
            carousel.stop()
            carousel.visibility = View.GONE
        }
    }

    private fun trackCancellation(trackNFCProcessFinished: Boolean) {
        // Runs at most once. A tag-read cancel is sent only if a tag was found, then an animation
        // or NFC cancel based on the child, then optionally NFCProcessFinished.
        if (!cancelTracked) {
            cancelTracked = true
            if (viewModel.tagFound) {
                trackEvent(NFCReadProcessFinished("cancelled"))
            }
            if (displayedChild == CHILD_ANIMATION) {
                trackEvent(NFCAnimationFinished("cancelled"))
            } else {
                trackEvent(NFCFinished("cancelled"))
            }
            if (trackNFCProcessFinished) trackEvent(NFCProcessFinished())
            // Calls the base version directly, because this class's override of
            // trackFragmentCancelledEvent calls back into this method.
            super.trackFragmentCancelledEvent()
        }
    }

    private fun applyAnimationData(nfcAnimationViewData: NFCAnimationViewData?) {
        // With null data, the animation and carousel keep the data they already hold.
        // showAnimation and showCarousel then decide from displayedChild which one actually plays.
        if (nfcAnimationViewData != null) {
            instructionView?.setAnimationViewData(nfcAnimationViewData)
            binding.nfcFragment.instructionCarousel.apply {
                setAnimationViewData(nfcAnimationViewData)
            }
        }
        showAnimation(true)
        showCarousel(true)
    }

    private fun shouldShowCarousel(): Boolean {
        // True only for a Waiting state with showCarousel set. Reading, Error, Idle or no state
        // all give false.
        val processState = (viewModel.uiState.value?.processState as? ProcessState.Waiting)
        return processState?.showCarousel == true
    }

    private fun registerNfcReceiver() {
        LogUtils.i(TAG, "Register NFC state receiver")
        // Unregistering first keeps at most one receiver registered across repeated onStart calls.
        unregisterNfcReceiver()
        nfcStateReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // A missing extra counts as STATE_OFF.
                val state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF)
                // When the adapter is enabled, any open dialog is hidden, views are set up again
                // and reading restarts. Otherwise the disabled error shows unless the broadcast
                // says STATE_ON; STATE_TURNING_ON, for example, reaches showNfcDisabledError.
                if (isNfcEnabled(context)) {
                    hideDialog()
                    view?.let { initViews(it, 0, 0) }
                    startReader()
                } else if (state != NfcAdapter.STATE_ON) {
                    showNfcDisabledError()
                }
            }
        }
        // Registered on the host activity; if the fragment is detached, nothing is registered.
        activity?.registerReceiver(
            nfcStateReceiver,
            IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)
        )
    }

    private fun updateUi(uiState: UiState) {
        // Steps run in order: progress, then switching child with a slide, then the process state,
        // then three one-shot fields.
        showProgress(uiState.loading)

        // Switches only when the index differs, so transitions and screen events are not repeated.
        if (uiState.nfcScreen.index != displayedChild) {
            showChild(uiState.nfcScreen.index, true)
        }
        updateProcessState(uiState.processState)
        uiState.chipSupportError?.let {
            // Each one-shot field is reset in the view model before acting on it, so a later
            // emission of the same state does not repeat the dialog or read.
            viewModel.resetChipSupportState()
            showChipSupportError(it)
        }
        uiState.readRequest?.let {
            viewModel.resetReadRequest()
            startMrtdRead(it)
        }
        uiState.nfcReadError?.let {
            viewModel.resetNfcReadState()
            when (it) {
                is NfcReadViewModel.NfcReadError.WrongDocumentTypeError -> showWrongDocumentError()
                is NfcReadViewModel.NfcReadError.VizFallbackReadError -> showAccessControlError(it)
            }
        }
    }

    private fun showWrongDocumentError() {
        LogUtils.w(TAG, "Show wrong document type error")
        // Offers returning to document selection or cancelling through the view model.
        showDialog(
            getString(R.string.readid_wrong_document_selected_error_title),
            getString(R.string.readid_wrong_document_selected_error_message),
            R.string.readid_ok,
            { _, _ -> viewModel.restartWithDocumentSelection() },
            0,
            null,
            R.string.readid_cancel,
            { _, _ -> viewModel.onUserCancel() },
            false
        )
    }

    private fun updateProcessState(processState: ProcessState) {
        // Waiting redraws only when no error or success lockout is active. Reading always redraws
        // with the progress bar and values.
        if (processState is ProcessState.Waiting) {
            if (!processErrorShown) {
                updateNfcScreen(
                    showTitle = true,
                    instructionTextId = processState.instructionText,
                    showCarousel = processState.showCarousel,
                    showSkipButton = processState.allowSkipReading,
                )
            }
        } else if (processState is ProcessState.Reading) {
            updateNfcScreen(
                showTitle = true,
                instructionTextId = processState.textRes,
                showProgressBar = true,
                progressTextId = processState.progressText,
                progressValue = processState.progress,
                progressTotal = processState.totalLength
            )
        } else if (processState is ProcessState.Error) {
            LogUtils.w(TAG, "Show NFC error")
            // Skips if the error is already visible, so repeated Error emissions do not stack
            // timers or restart the reader again.
            if (binding.nfcFragment.tvError.visibility != View.VISIBLE) {
                updateNfcScreen(
                    showSkipButton = processState.allowSkipReading,
                    showError = true
                )
                processErrorShown = true
                // After ERROR_TIME (5 s) the lockout clears and the latest process state is
                // reapplied. A Waiting state that arrived during the error then redraws the
                // screen.
                handler.postDelayed(
                    {
                        processErrorShown = false
                        viewModel.uiState.value?.processState?.let {
                            updateProcessState(it)
                        }
                    },
                    ERROR_TIME
                )
                // Reading is restarted while the error stays on screen.
                startReader()
            }
        } else if (processState is ProcessState.IdleState) {
            // Idle is handled once: nothing happens if the success icon is already showing or
            // another Idle came within 500 ms.
            if (binding.nfcFragment.ivSuccess.visibility == View.VISIBLE || shouldDebounce()) return
            interruptAccessibilityServices()
            updateNfcScreen(
                showSuccess = true,
                progressTextId = R.string.readid_chip_read,
            )
            // Reuses the lockout flag so a Waiting state cannot cover the success view before
            // navigation.
            processErrorShown = true
            // Waits 2000 ms before navigating when an accessibility service is enabled, otherwise
            // 1000 ms.
            handler.postDelayed(
                { viewModel.navigateAfterNfc() },
                if (isAccessibilityServiceEnabled()) ACCESSIBILITY_TIME else DEFAULT_TIME
            )
        }
    }

    /**
     * Every parameter defaults to off or 0, so each call describes the whole read screen. Anything
     * not passed is hidden or cleared.
     */
    private fun updateNfcScreen(
        showTitle: Boolean = false,
        instructionTextId: Int = 0,
        showCarousel: Boolean = false,
        showSkipButton: Boolean = false,
        showSuccess: Boolean = false,
        showError: Boolean = false,
        progressTextId: Int = 0,
        showProgressBar: Boolean = false,
        progressValue: Int = 0,
        progressTotal: Int = 0,
    ) {
        binding.nfcFragment.apply {
            tvTitle.visibility = if (showTitle) View.VISIBLE else View.GONE

            // Resource id 0 means no text and clears the instruction.
            if (instructionTextId == 0) {
                tvInstruction.text = null
            } else {
                tvInstruction.setText(instructionTextId)
            }

            showCarousel(showCarousel)

            tvSkipReading.visibility = if (showSkipButton) View.VISIBLE else View.GONE

            tvError.visibility = if (showError) View.VISIBLE else View.GONE

            ivSuccess.visibility = if (showSuccess) View.VISIBLE else View.GONE
            if (showSuccess) {
                val drawable = ivSuccess.drawable
                (drawable as? Animatable)?.start()
            }

            tvProgress.visibility = if (progressTextId != 0) View.VISIBLE else View.GONE
            // Sets the text only when it differs, so repeated Reading updates with the same text
            // leave the view untouched.
            if (progressTextId != 0 && tvProgress.text != getString(progressTextId)) tvProgress.setText(
                progressTextId
            )

            progress.apply {
                // A total of 0 makes the bar indeterminate. For example, value 300 with total 1200
                // shows a quarter-full bar. A hidden bar is INVISIBLE, keeping its layout space,
                // unlike the GONE views above.
                isIndeterminate = progressTotal == 0
                progress = progressValue
                max = progressTotal
                visibility = if (showProgressBar) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    private fun showChipSupportError(chipSupportError: NfcReadViewModel.ChipSupportError) {
        // Anything other than NoChipError gets the unsupported-chip texts.
        val onNoChip = chipSupportError is NfcReadViewModel.ChipSupportError.NoChipError
        showAnimation(false)
        showCarousel(false)
        val title: Int
        var message: Int
        if (onNoChip) {
            LogUtils.w(TAG, "No chip warning")
            title = R.string.readid_no_chip_warning_title
            message = R.string.readid_no_chip_warning_message
        } else {
            LogUtils.w(TAG, "Not supported document warning")
            title = R.string.readid_not_supported_chip_warning_title
            message = R.string.readid_not_supported_chip_warning_message
        }
        // If skipping is allowed, the button skips the reading; otherwise it cancels with
        // USER_CANCELLED.
        val neutralText = if (chipSupportError.skipAllowed) R.string.readid_skip_reading else R.string.readid_cancel
        showDialog(
            getString(title),
            getString(message),
            neutralText,
            { _, _ ->
                if (chipSupportError.skipAllowed) {
                    skipReading()
                } else {
                    cancelWithFailure(FailureReason.USER_CANCELLED)
                }
            },
            0,
            null,
            R.string.readid_try_anyway,
            { dialog: DialogInterface?, which: Int ->
                viewModel.chipSupportDialogPrevented = true
                // "Try anyway" records chipSupportDialogPrevented in the view model, then sets up
                // the views and restarts the reader.
                view?.let { initViews(it, 0, 0) }
                startReader()
            },
            false
        )
    }

    private fun isNfcEnabled(context: Context?): Boolean {
        // A null context counts as disabled, with no event sent.
        if (context == null) return false
        val nfcAdapter = NfcUtils.getNfcAdapter(context)
        // Each check sends NFCEnabled or NFCDisabled, so every startReader call and receiver
        // broadcast produces an analytics event.
        return if (nfcAdapter != null && nfcAdapter.isEnabled) {
            trackEvent(NFCEnabled())
            true
        } else {
            trackEvent(NFCDisabled())
            false
        }
    }

    private fun showAccessControlError(accessControlError: NfcReadViewModel.NfcReadError.VizFallbackReadError) {
        LogUtils.w(TAG, "Show access control error")
        // With VIZ fallback allowed the dialog offers repeat scan, cancel and skip; without it,
        // only repeat scan and cancel.
        if (accessControlError.allowVizFallback) {
            showDialog(
                getString(R.string.readid_access_control_error_title),
                getString(R.string.readid_access_control_error_message),
                R.string.readid_repeat_scan,
                { _, _ -> viewModel.restartVizScan() },
                R.string.readid_cancel,
                { _, _ -> viewModel.onUserCancel() },
                R.string.readid_skip_reading,
                { _, _ -> skipReading() },
                false
            )
        } else {
            showDialog(
                getString(R.string.readid_access_control_error_title),
                getString(R.string.readid_access_control_error_message),
                R.string.readid_repeat_scan,
                { dialog, which -> viewModel.restartVizScan() },
                0,
                null,
                R.string.readid_cancel,
                { dialog, which -> viewModel.onUserCancel() },
                false
            )
        }
    }

    private fun showSkipDialog() {
        // Confirming calls skipReading. The keep-trying button has no listener.
        showDialog(
            getString(R.string.readid_skip_reading),
            getString(R.string.readid_confirm_skip_message),
            R.string.readid_skip,
            { _, _ -> skipReading() },
            0,
            null,
            R.string.readid_keep_trying,
            null,
            true
        )
    }

    private fun skipReading() {
        // Hides the skip button so it cannot be pressed again, then lets the view model route
        // onward.
        trackEvent(NFCSkipClicked())
        stopReader()
        binding.nfcFragment.tvSkipReading.visibility = View.GONE
        viewModel.routeAfterNfcFailure()
    }

    private fun startReader() {
        LogUtils.i(TAG, "Start reader")
        // Read requests come back later through uiState.readRequest, which updateUi passes to
        // startMrtdRead.
        if (!isNfcEnabled(context)) {
            showNfcDisabledError()
        } else {
            viewModel.retrieveAndCommitSession()
        }
    }

    private fun showNfcDisabledError() {
        LogUtils.i(TAG, "Show NFC not enabled error")
        // Returns early without a context or while a dialog is showing, so repeated off broadcasts
        // do not stack dialogs.
        if (context == null || isDialogShowing()) return
        binding.nfcFragment.tvInstruction.text = null
        showAnimation(false)
        showCarousel(false)
        showDialog(
            getString(R.string.readid_nfc_not_enabled_title),
            getString(R.string.readid_nfc_not_enabled_message),
            R.string.readid_settings,
            { _, _ -> openNfcSettings(activity) },
            0,
            null,
            R.string.readid_cancel,
            { dialog: DialogInterface?, which: Int ->
                trackFragmentCancelledEvent()
                // Cancelling sends the cancel events (at most once via cancelTracked) and ends
                // with USER_CANCELLED.
                cancelWithFailure(FailureReason.USER_CANCELLED)
            },
            false
        )
    }

    private fun stopReader() {
        LogUtils.i(TAG, "Stop reader")
        viewModel.stopNfcReadAsync()
    }

    private fun unregisterNfcReceiver() {
        LogUtils.i(TAG, "Unregister NFC state receiver")
        // Does nothing when detached or when no receiver is registered.
        activity?.let {
            nfcStateReceiver?.let { receiver ->
                it.unregisterReceiver(receiver)
                nfcStateReceiver = null
            }
        }
    }

    private fun openNfcSettings(context: Context?) {
        LogUtils.i(TAG, "Open NFC settings")
        if (context == null) return
        try {
            // Falls back to the general wireless settings when no activity handles the NFC
            // settings intent.
            context.startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        }
    }

    private fun startMrtdRead(mrtdReadRequest: MRTDReadRequest) {
        // If detached, the request is dropped; updateUi has already reset it in the view model.
        activity?.let {
            viewModel.startNfcRead(it, mrtdReadRequest)
        }
    }

    private fun showChild(index: Int, showNavigationAnimation: Boolean) {
        // Moving to the animation child slides in from the left; moving to the read child slides
        // in from the right. Without navigation animation the transitions are cleared, so the
        // switch is instant.
        if (showNavigationAnimation) {
            if (index == CHILD_ANIMATION) {
                binding.vsAnimationVsRead.apply {
                    setInAnimation(this@NfcReadFragment.context, R.anim.readid_slide_in_left)
                    setOutAnimation(this@NfcReadFragment.context, R.anim.readid_slide_out_right)
                }
            } else {
                binding.vsAnimationVsRead.apply {
                    setInAnimation(this@NfcReadFragment.context, R.anim.readid_slide_in_right)
                    setOutAnimation(this@NfcReadFragment.context, R.anim.readid_slide_out_left)
                }
            }
        } else {
            binding.vsAnimationVsRead.apply {
                setInAnimation(null)
                setOutAnimation(null)
            }
        }
        // Started and presented events are sent only on a real change with navigation animation.
        // If the child is unchanged but a tag was found, only the presented event is sent again.
        if (binding.vsAnimationVsRead.displayedChild != index) {
            displayedChild = index
            binding.vsAnimationVsRead.displayedChild = displayedChild
            if (showNavigationAnimation) {
                trackScreenPresentedEvent()
                trackFragmentStartedEvent()
            }
            interruptAccessibilityServices()
        } else if (viewModel.tagFound) {
            trackScreenPresentedEvent()
        }
        // Showing the animation child hides the carousel. Showing the read child only stops the
        // animation; the carousel is left to the process state.
        if (index == CHILD_ANIMATION) {
            showCarousel(false)
            showAnimation(true)
        } else {
            showAnimation(false)
        }
    }

    private fun showAnimation(show: Boolean) {
        val animationView = binding.animation.animationView
        // Plays only when asked and the animation child is displayed; otherwise it stops and
        // hides.
        if (show && displayedChild == CHILD_ANIMATION) {
            animationView.visibility = View.VISIBLE
            animationView.startAnimation()
        } else {
            animationView.stopAnimation()
            animationView.visibility = View.GONE
        }
    }

    override fun trackFragmentCancelledEvent() {
        // Also sends NFCProcessFinished when on the animation child or when instructions are not
        // shown.
        trackCancellation(displayedChild == CHILD_ANIMATION || !viewModel.showInstructions)
    }

    override fun trackFragmentPausedEvent() {
        // Paused and started events are named by whichever child is displayed.
        if (displayedChild == CHILD_ANIMATION) {
            trackEvent(NFCAnimationFinished("paused"))
        } else {
            trackEvent(NFCFinished("paused"))
        }

        super.trackFragmentPausedEvent()
    }

    override fun trackFragmentStartedEvent() {
        if (displayedChild == CHILD_ANIMATION) {
            trackEvent(NFCAnimationStarted())
        } else {
            trackEvent(NFCStarted())
        }

        super.trackFragmentStartedEvent()
    }

    companion object {
        private const val TAG = "nfc_read"
        /**
         * Milliseconds as an Int, converted to Long in shouldDebounce; the other durations are
         * Long milliseconds.
         */
        private const val DEBOUNCE_TIME = 500
        private const val ERROR_TIME = 5000L
        private const val ACCESSIBILITY_TIME = 2000L
        private const val DEFAULT_TIME = 1000L
        private const val INSTANCE_STATE_DISPLAYED_CHILD = "instance_state_displayed_child"
        /**
         * These indices match the order of children in vsAnimationVsRead.
         */
        private const val CHILD_ANIMATION = 0
        private const val CHILD_READ = 1
        private const val SCREEN_NAME_START = "nfc_start"
        private const val SCREEN_NAME_HELP = "nfc_help"
        private const val SCREEN_NAME_READ = "nfc_read"
        private const val SCREEN_NAME_ANIMATION = "nfc_animation"
    }
}
