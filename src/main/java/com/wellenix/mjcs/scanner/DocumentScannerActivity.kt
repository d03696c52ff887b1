/*
 * Hosts a capture screen that swaps a camera fragment and a manual crop-and-rotate editor in one
 * container. onCreate turns the intent extras into the shared companion ScannerType, builds the
 * editor fragment and the story presenter, and then installs the camera. The story must exist
 * before the camera opens, because opening the camera notifies it. Camera callbacks (ready, frame,
 * still, error, cancel) are forwarded to the story, which drives this view back through the
 * contract methods for overlays, progress and the finish overloads. Results and errors leave
 * through the event service bound in onStart, and the activity then finishes.
 */
package com.wellenix.mjcs.scanner

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import androidx.core.app.ActivityCompat
import com.gbgroup.idscan.bento.enterprice.metadata.GeneralMetadata
import com.gbgroup.idscan.bento.enterprice.metadata.MetadataManager
import com.wellenix.bento.annotation.Beta
import com.wellenix.bento.annotation.Internal
import com.wellenix.cameracontroller.Callback
import com.wellenix.cameracontroller.CameraFragment
import com.wellenix.cameracontroller.view.FrameViewState
import com.wellenix.mjcs.MJCS
import com.wellenix.mjcs.MJCSActivity
import com.wellenix.mjcs.MjcsEventService
import com.wellenix.mjcs.R
import com.wellenix.mjcs.customerJourney.WindowUiConfigController
import com.wellenix.mjcs.metadata.MjcsMetadata
import com.wellenix.mjcs.performer.ImageQualityIssue
import com.wellenix.mjcs.performer.SmartCaptureImage
import com.wellenix.mjcs.ui.SmartCaptureErrorView
import com.wellenix.mjcs.ui.SmartCaptureSuccessView
import com.wellenix.mjcs.ui.editor.ManualExtractionArguments
import com.wellenix.mjcs.ui.editor.ManualExtractionFragment
import com.wellenix.mjcs.util.AnnouncementManager
import com.wellenix.mjcs.util.DefaultAnimationListener
import com.wellenix.mjcs.util.ImageQualityErrorViewDetailsMap
import com.wellenix.mjcs.util.ManualCaptureToggleDelayManager
import com.wellenix.mjcs.util.QualityCheckErrorHandler
import com.wellenix.mjcs.util.ScannerType
import com.wellenix.mjcs.util.enableFullScreenMode
import com.wellenix.mjcs.util.isProgressDialogVisible
import com.wellenix.mjcs.util.isSafeToShow
import com.wellenix.mjcs.util.setHelpListener

/**
 * DocumentScannerActivity is responsible for capturing a scanned image
 * of a document.
 *
 * The Activity should be started with a predefined ScannerType.
 *
 * If the cropping or image rotation are not correct, the user can manually adjust
 * the cropping or rotate the image.
 */
class DocumentScannerActivity : MJCSActivity(), ScannerViewContract.View, ManualExtractionFragment.BoundsEditorFragmentListener, Callback {

    /**
     * Holds process-wide state: USER_STORY, sCustomScanner, sScannerType and DIALOG_SHOW are
     * rewritten by each onCreate and read by later callbacks, so any two live instances share one
     * configuration.
     */
    companion object {
        internal val TAG = DocumentScannerActivity::class.java.simpleName

        /** Scanner type extra definition. */
        @JvmField val EXTRA_SCANNER_TYPE = "${DocumentScannerActivity::class.java.simpleName}.scannerType"
        /**
         * These keys are prefixed with the class's simple name and read in onCreate; when the
         * intent has no extras bundle, none of them is applied and the field defaults stay.
         */
        @JvmField val EXTRA_ALERT_DIALOG = "${DocumentScannerActivity::class.java.simpleName}.alertDialog"
        @JvmField val EXTRA_ALERT_DIALOG_SHOW_TIME = "${DocumentScannerActivity::class.java.simpleName}.alertDialogTime"
        @JvmField val EXTRA_ALERT_DIALOG_MESSAGE = "${DocumentScannerActivity::class.java.simpleName}.alertDialogMessage"
        @JvmField val EXTRA_CAMERA_SWITCH_IS_VISIBLE = "${DocumentScannerActivity::class.java.simpleName}.cameraSwitchVisibility"
        @JvmField val EXTRA_CAMERA_HELP_IS_VISIBLE = "${DocumentScannerActivity::class.java.simpleName}.cameraHelpVisibility"
        @JvmField val EXTRA_CAMERA_TRIGGER = "${DocumentScannerActivity::class.java.simpleName}.cameraTriggerVisibility"
        @JvmField val EXTRA_CAMERA_MANUAL_CAPTURE_TOGGLE_SWITCH = "${DocumentScannerActivity::class.java.simpleName}.cameraManualCaptureToggleSwitchVisibility"
        @JvmField val EXTRA_SCREENSHOTS_ENABLED = "${DocumentScannerActivity::class.java.simpleName}.screenshotsEnabled"

        /** Scanner type. Use it with [EXTRA_SCANNER_TYPE][DocumentScannerActivity.EXTRA_SCANNER_TYPE] */
        const val SCANNER_TYPE_STANDARD = 1
        @Beta const val SCANNER_TYPE_CUSTOM = 7
        const val SCANNER_TYPE_ADDRESS_OF_PROOF = 4
        const val SCANNER_TYPE_SELFIE = 5
        /**
         * Unlike the keys above, this key has no class-name prefix; its Parcelable ScannerType is
         * used only when the scanner type extra is SCANNER_TYPE_CUSTOM.
         */
        @Beta const val EXTRA_SCANNER_CUSTOM = "scannerCustom"

        /**
         * EXTRA_CAMERA_TRIGGER values as onCameraReady reads them: a negative delay keeps the
         * capture button hidden, 0 shows it at once, and a positive value shows it after that many
         * milliseconds, e.g. 15000 after 15 s.
         */
        const val CAMERA_TRIGGER_OFF = -1L
        const val CAMERA_TRIGGER_ALWAYS_ON = 0
        const val CAMERA_TRIGGER_DEFAULT_APPEAR = 15_000

        const val CAMERA_MANUAL_CAPTURE_TOGGLE_DEFAULT_APPEAR = 15_000

        const val EXTRA_MANUAL_CAPTURE_TOGGLE_ENABLED = "manual_capture_toggle_enabled"

        /**
         * Minimum display time in milliseconds for quality errors while accessibility is enabled;
         * see setQualityIssueErrorDisplayDuration.
         */
        private const val SHOW_MESSAGE_TIME: Long = 5000L
        /**
         * Default setting of the popup alert that will be shown when journey is started.
         * User can set-up that through [EXTRA_ALERT_DIALOG] and [EXTRA_ALERT_DIALOG_SHOW_TIME]
         *
         * Default - Hidden
         */
        internal var DIALOG_SHOW: Boolean = false

        internal var USER_STORY: Int = 1
        internal var sCustomScanner: ScannerType? = null
        /**
         * lateinit, so reading it before the first onCreate assigns it throws
         * UninitializedPropertyAccessException; onCameraReadyExecuteAction and the camera setup
         * rely on it being set.
         */
        internal lateinit var sScannerType: ScannerType

        const val ALERT_DIALOG_SHOW: Boolean = true // true: visible | false: hidden
        const val ALERT_DIALOG_HIDDEN: Boolean = false // true: visible | false: hidden

        /**
         * Executes listed action only when camera was opened and ready to work.
         *
         * @param activity activity instance.
         */
        private fun onCameraReadyExecuteAction(activity: DocumentScannerActivity) = with(activity) {
            // If there is no fragment or frame interaction, the ?. chain yields null and the elvis
            // notifies the story at once instead of when the ID animation ends.
            cameraFragment?.cameraFrameInteraction?.setIdAnimationListener(
                DefaultAnimationListener(null, { mStory?.onIdAnimationFinished() })
            ) ?: mStory?.onIdAnimationFinished()

            // Posted rather than run inline, so the frame feed and the smart-capture indicator
            // switch on in a later pass of the handler's looper, after the current callback
            // returns.
            cameraHandler.post {
                cameraFragment?.frameFeedEnabled = true
                activity.showSmartCaptureActivated(sScannerType.isFrameProcessing)
            }
        }
    }

    // Views
    private var cameraFragment: CameraFragment? = null
    private var manualExtractionFragment: ManualExtractionFragment? = null
    private var mProgressDialog: ProgressDialog? = null

    /**
     * Presenter created in onCreate and destroyed in onStop; every call to it is null-safe.
     */
    var mStory: ScannerViewContract.Scanner? = null

    /**
     * Set asynchronously when registration in onStart calls back; until then, the finish overloads
     * skip reporting their result.
     */
    private var service: MjcsEventService? = null

    private lateinit var dialogMessage: String

    /**
     * True while the camera fragment fills the container and false while the editor does;
     * onBackPressed uses it to choose between leaving and going back to the camera.
     */
    private var isCameraOpen: Boolean = true

    /**
     * Bound to the creating thread's looper; it holds the delayed toggle and capture-button
     * reveals, which are dropped when manual capture is switched on and in onDestroy.
     */
    private val cameraHandler = Handler()
    private var isManualCaptureToggleEnabled : Boolean = true
    private var manualCaptureToggleAppearDelay = CAMERA_MANUAL_CAPTURE_TOGGLE_DEFAULT_APPEAR.toLong()
    private var triggerButtonAppearDelay = CAMERA_TRIGGER_DEFAULT_APPEAR.toLong()

    /**
     * Nullable because the as? cast yields null if the service is absent;
     * setQualityIssueErrorDisplayDuration treats null as accessibility off.
     */
    private val accessibilityManager: AccessibilityManager? by lazy {
        getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        enableFullScreenMode()
        setContentView(R.layout.activity_fragment)

        // FLAG_SECURE blocks screenshots and screen recording unless the caller passes
        // EXTRA_SCREENSHOTS_ENABLED as true; a missing extra or a missing bundle keeps the screen
        // secured.
        if (intent?.extras?.getBoolean(EXTRA_SCREENSHOTS_ENABLED, false) != true) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }

        // Bundle.getInt and getBoolean return 0 or false for missing keys. So whenever extras are
        // present, an absent toggle key means the toggle is off and an absent trigger key gives a
        // delay of 0, replacing the 15000 ms field defaults.
        intent.extras?.let {
            USER_STORY = it.getInt(EXTRA_SCANNER_TYPE, SCANNER_TYPE_STANDARD)
            sCustomScanner = it.getParcelable(EXTRA_SCANNER_CUSTOM)
            isManualCaptureToggleEnabled = it.getBoolean(EXTRA_MANUAL_CAPTURE_TOGGLE_ENABLED)
            manualCaptureToggleAppearDelay = ManualCaptureToggleDelayManager.calculateDelay(
                accessibilityManager, isManualCaptureToggleEnabled, it.getInt(EXTRA_CAMERA_MANUAL_CAPTURE_TOGGLE_SWITCH)
            )

            triggerButtonAppearDelay = it.getInt(EXTRA_CAMERA_TRIGGER).toLong()
        }

        // Unknown values such as 2 fall through to the front scanner, and so does
        // SCANNER_TYPE_CUSTOM when no custom scanner was parcelled.
        DocumentScannerActivity.sScannerType = when (USER_STORY) {
            DocumentScannerActivity.SCANNER_TYPE_STANDARD ->
                ScannerType.Factory.getFrontScanner(R.string.MJCS_scanning_message)
            DocumentScannerActivity.SCANNER_TYPE_CUSTOM ->
                sCustomScanner ?: ScannerType.Factory.getFrontScanner(R.string.MJCS_scanning_message)
            DocumentScannerActivity.SCANNER_TYPE_ADDRESS_OF_PROOF ->
                ScannerType.Factory.getProofOfAddressScanner(R.string.MJCS_journey_action_poa)
            SCANNER_TYPE_SELFIE ->
                ScannerType.Factory.getSelfieScanner(R.string.MJCS_journey_action_selfie)
            else -> ScannerType.Factory.getFrontScanner(R.string.MJCS_scanning_message)
        }

        intent.extras?.let {
            // Without an explicit extra, the popup shows exactly when the chosen type has a
            // non-zero popupDuration; OR-ing with ALERT_DIALOG_HIDDEN (false) leaves that
            // unchanged. When it shows, EXTRA_ALERT_DIALOG_SHOW_TIME may override the duration;
            // when hidden, the duration is forced to 0.
            DocumentScannerActivity.DIALOG_SHOW = it.getBoolean(EXTRA_ALERT_DIALOG,
                (DocumentScannerActivity.sScannerType.popupDuration.toInt() != 0) || ALERT_DIALOG_HIDDEN)
            if (DocumentScannerActivity.DIALOG_SHOW) {
                DocumentScannerActivity.sScannerType.popupDuration = it.getInt(EXTRA_ALERT_DIALOG_SHOW_TIME, DocumentScannerActivity.sScannerType.popupDuration.toInt()).toLong()
            } else {
                DocumentScannerActivity.sScannerType.popupDuration = 0
            }
            dialogMessage = it.getString(EXTRA_ALERT_DIALOG_MESSAGE, "")
            DocumentScannerActivity.sScannerType.captureButtonShowDelay = triggerButtonAppearDelay
            DocumentScannerActivity.sScannerType.isInfoButtonVisible = it.getBoolean(EXTRA_CAMERA_HELP_IS_VISIBLE, DocumentScannerActivity.sScannerType.isInfoButtonVisible)
            DocumentScannerActivity.sScannerType.isSwitchButtonVisible = it.getBoolean(EXTRA_CAMERA_SWITCH_IS_VISIBLE, DocumentScannerActivity.sScannerType.isSwitchButtonVisible)
        } ?: kotlin.run {
            dialogMessage = ""
        }

        // Message precedence: a non-blank extra message first, then the type's string resource (0
        // means none), then a non-blank preset string, then the default scanning message.
        DocumentScannerActivity.sScannerType.popupMessageString = if (dialogMessage.isNotBlank()) {
            dialogMessage
        } else if (DocumentScannerActivity.sScannerType.popupMessage != 0) {
            getString(DocumentScannerActivity.sScannerType.popupMessage)
        } else if (!DocumentScannerActivity.sScannerType.popupMessageString.isBlank()) {
            DocumentScannerActivity.sScannerType.popupMessageString
        } else {
            getString(R.string.MJCS_scanning_message)
        }

        MJCS.logD(TAG, "onCreate() -> ScannerType: " + DocumentScannerActivity.sScannerType)

        // The editor is built once, up front, with the type's rotation and longest-edge limit, and
        // the same instance is reused for every manual extraction.
        val extraction = Bundle()
        extraction.putInt(ManualExtractionArguments.EXTRA_ROTATION, sScannerType.rotation)
        extraction.putBoolean(ManualExtractionArguments.EXTRA_IS_CROPPED, true)
        extraction.putInt(ManualExtractionArguments.EXTRA_MAX_IMAGE_LONGEST_EDGE_LENGHT, sScannerType.maxEdgeLength)
        manualExtractionFragment = ManualExtractionFragment.createInstance(extraction)

        MetadataManager.setMjcsMetadata(MjcsMetadata(this@DocumentScannerActivity))
        MetadataManager.setGeneralMetadata(GeneralMetadata(this@DocumentScannerActivity))
        MetadataManager.setGeneralMetadata(
            GeneralMetadata(applicationContext).apply {
                mjcsVersion = "13.2.2"
                // The quality-check flags come from the parcelled custom scanner whenever one
                // exists, even if another scanner type was selected; each flag is recorded as "1"
                // or "0".
                val configuration = (sCustomScanner ?: sScannerType).qualityCheckConfig
                blurEnabled = if (configuration.enableBlur) "1" else "0"
                glareEnabled = if (configuration.enableGlare) "1" else "0"
                lowResEnabled = if (configuration.enableDistance) "1" else "0"
                boundaryEnabled = if (configuration.enableBoundary) "1" else "0"
                implementationType = "DOCUMENT_SCANNER"
            }
        )

        setQualityIssueErrorDisplayDuration()

        // The story has to exist before setUpCamera, because transitionToCamera calls onCameraOpen
        // on it.
        mStory = IdentityScannerStory(this, DocumentScannerActivity.sScannerType)
        setUpCamera()
    }

    private fun setQualityIssueErrorDisplayDuration() {
        // Example: a configured 2000 ms with accessibility enabled becomes 5000 ms, while 8000 ms
        // stays 8000 ms; without accessibility the configured value is kept as is.
        var qualityIssueDisplayDuration = DocumentScannerActivity.sScannerType.qualityCheckConfig.errorDisplayPeriodMilliseconds
        // With accessibility enabled, quality errors stay visible for at least SHOW_MESSAGE_TIME
        if (accessibilityManager?.isEnabled == true && qualityIssueDisplayDuration < SHOW_MESSAGE_TIME) {
            qualityIssueDisplayDuration = SHOW_MESSAGE_TIME
        }

        QualityCheckErrorHandler.qualityIssueDisplayDuration = qualityIssueDisplayDuration
    }

    override fun onStart() {
        super.onStart()
        MjcsEventService.registerService(this@DocumentScannerActivity) { mjcsService ->
            service = mjcsService
        }
    }

    override fun onStop() {
        // Stops the presenter whenever the screen leaves the foreground; the dialog reference is
        // cleared so the next alertProgress builds a fresh one.
        mStory?.destroy()
        dismissProgress()
        mProgressDialog = null
        super.onStop()
    }

    override fun onDestroy() {
        QualityCheckErrorHandler.destroy()
        AnnouncementManager.cancel()
        // A null token removes every pending post, so delayed button reveals and the frame-feed
        // post cannot touch the camera fragment after destruction.
        cameraHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    //===============================================================================================
    // CAMERA
    //===============================================================================================

    private fun setUpCamera() {
        // commitNow removes the old camera fragment synchronously before a new one is built and
        // added by openCamera; this path runs when back is pressed from the editor.
        if (cameraFragment != null) {
            supportFragmentManager
                    .beginTransaction()
                    .remove(cameraFragment!!)
                    .commitNow()
        }
        cameraFragment = null

        // The capture button starts hidden; onCameraReady decides whether and when to reveal it.
        cameraFragment = CameraFragment.Builder()
                .allowTapToFocus(true)
                .setInfoButtonVisibility(
                        DocumentScannerActivity.sScannerType.isInfoButtonVisible
                )
                .setCaptureButtonVisibility(false)
                .setDefaultFacing(sScannerType.cameraFacing)
                .setDefaultTemplates(sScannerType.template)
                .setPhotoSize(sScannerType.photoSize)
                .build()

        cameraFragment?.registerCallback(this)
        // This initial feed setting is overridden in onCameraReady once the camera reports ready.
        cameraFragment?.frameFeedEnabled = DocumentScannerActivity.sScannerType.isFrameProcessing
        openCamera()
    }

    override fun onResume() {
        super.onResume()

        WindowUiConfigController.apply(this, R.id.rootLayout)

        // Checked on every resume, so a permission revoked while the screen was away ends the
        // journey with error code 21.
        val cameraPermissionMissing = PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
        )

        if (cameraPermissionMissing) {
            finish(21, "Camera permission missing")
        }
    }

    @Internal
    override fun openManualExtraction(documentImage: Bitmap) {
        // A fragment commit can throw IllegalStateException once state has been saved; one retry
        // is made, and a second failure ends the journey with error code 2.
        try {
            transitionToManualExtraction(documentImage)
        } catch (ise: IllegalStateException) {
            MJCS.logD(DocumentScannerActivity.TAG, getString(R.string.log_tryng_to_recover, ise.localizedMessage))
            // If state loss then try again
            try {
                transitionToManualExtraction(documentImage)
            } catch (ex: IllegalStateException) {
                finish(2, ex.localizedMessage)
            }
        }
    }

    private fun transitionToManualExtraction(documentImage: Bitmap) {
        // The bitmap and the listener are set before the fragment is shown; the result comes back
        // through that listener as onFeatureExtracted.
        manualExtractionFragment?.setMemoryBitmap(documentImage)
        manualExtractionFragment?.setBoundsEditorFragmentListener(this)
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
                .replace(R.id.rootLayout, manualExtractionFragment!!)
                .commit()

        // Flipped at once, although commit runs the transaction asynchronously.
        isCameraOpen = false
    }

    @Internal override fun openCamera() {
        MJCS.logI(TAG, "openCamera()")
        // Same single retry as openManualExtraction; a second failure ends the journey with error
        // code 5.
        try {
            transitionToCamera()
        } catch (ise: java.lang.IllegalStateException) {
            MJCS.logD(TAG, getString(R.string.log_tryng_to_recover, ise.localizedMessage))
            // If state loss then try again
            try {
                transitionToCamera()
            } catch (ex: IllegalStateException) {
                finish(5, ex.localizedMessage)
            }
        }
    }

    /**
     * replace swaps out whatever sits in rootLayout, including the editor. The story is told the
     * camera is open as soon as the commit is queued, not after it executes.
     */
    private fun transitionToCamera() {
        // Add the camera fragment to the activity
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                        R.anim.activity_open_enter,
                        R.anim.activity_open_exit,
                        R.anim.activity_close_enter,
                        R.anim.activity_close_exit
                )
                .replace(R.id.rootLayout, cameraFragment!!)
                .commit()

        // Set Flag
        isCameraOpen = true

        // Inform presenter that camera is open
        mStory?.onCameraOpen()
    }

    @Internal override fun alertNoRectangle() {
        // A null fragment also passes this check, but the ?. call then does nothing; the popup is
        // shown with a duration argument of 5000.
        if (cameraFragment?.isDetached != true) {
            cameraFragment?.showPopup(getString(R.string.MJCS_no_rectangle), 5000)
        }
    }

    @Internal override fun alertProgress() {
        // The dialog is built once and reused until onStop clears it, and show() is guarded by
        // isSafeToShow.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this).apply {
                setMessage(getString(R.string.MJCS_action_processing))
            }
        }

        if (isSafeToShow()) {
            mProgressDialog?.show()
        }
    }

    @Internal override fun dismissProgress() {
        if (isProgressDialogVisible(mProgressDialog)) {
            mProgressDialog?.dismiss()
        }
    }

    @Internal override fun finish(error: Int, message: String) {
        // Each finish overload first stops the frame feed so no further frames reach the story. It
        // then reports through the service if that has bound, and finally finishes the activity.
        cameraFragment?.frameFeedEnabled = false

        MJCS.logD(TAG, "finish($error, $message)")
        service?.registerDocumentScannerError(
                ScannerError(
                        error,
                        message
                )
        )
        finish()
    }

    @Internal override fun finish(image: SmartCaptureImage) {
        cameraFragment?.frameFeedEnabled = false

        MJCS.logD(TAG, "finish($image)")
        service?.registerDocumentScannerEvent(image)
        finish()
    }

    override fun finish(bitmap: Bitmap) {
        cameraFragment?.frameFeedEnabled = false

        MJCS.logD(TAG, "finish()")
        service?.registerSelfieEvent(bitmap)
        finish()
    }

    @Internal override fun onFeatureExtracted(fragment: ManualExtractionFragment, image: Bitmap?, rotation: Int) {
        // image!! throws NullPointerException if the editor returns no bitmap; the rotation
        // argument is not forwarded.
        mStory?.onManualExtractionFinish(image!!)
    }

    /**
     *  CAMERA CALLBACKS.
     */
    @Internal override fun onCameraReady() {
        // Resets every camera control to a known state before the toggle and capture-button logic
        // below.
        cameraFragment?.logoVisible = MJCS.getConfiguration().mjcsLogoShow
        cameraFragment?.flashButtonVisible = true
        cameraFragment?.facingButtonVisible = DocumentScannerActivity.sScannerType.isSwitchButtonVisible
        cameraFragment?.infoButtonVisible = DocumentScannerActivity.sScannerType.isInfoButtonVisible
        cameraFragment?.showTemplate(DocumentScannerActivity.sScannerType.template, -1)
        cameraFragment?.captureButtonVisible = false
        cameraFragment?.cameraFrameInteraction?.setCameraManualCaptureSwitchVisibility(false, false)
        cameraFragment?.cameraFrameInteraction?.setHelpManualCaptureSwitchVisibility(false, false)

        // Only FRONT and BACK scanners get the manual-capture toggle or a delayed capture button;
        // any other type shows the capture button at once.
        val shouldHandleCaptureToggle = sScannerType.type == ScannerType.Type.FRONT || sScannerType.type == ScannerType.Type.BACK

        // Example: with the toggle enabled and a 15000 ms delay, both manual-capture switches
        // appear after 15 s and the capture button stays hidden. With the toggle disabled, a
        // trigger delay of -1 hides the button, 0 shows it now, and 15000 shows it after 15 s.
        if (isManualCaptureToggleEnabled && shouldHandleCaptureToggle) {
            cameraFragment?.captureButtonVisible = false;

            cameraHandler.postDelayed({
                cameraFragment?.cameraFrameInteraction?.setHelpManualCaptureSwitchVisibility(true, null)
                cameraFragment?.cameraFrameInteraction?.setCameraManualCaptureSwitchVisibility(true, null)
            }, manualCaptureToggleAppearDelay)
        } else if (shouldHandleCaptureToggle) {
            cameraFragment?.cameraFrameInteraction?.setHelpManualCaptureSwitchVisibility(false, null)
            cameraFragment?.cameraFrameInteraction?.setCameraManualCaptureSwitchVisibility(false, null)

            if (triggerButtonAppearDelay < 0) {
                cameraFragment?.captureButtonVisible = false
            } else if (triggerButtonAppearDelay == 0L) {
                cameraFragment?.captureButtonVisible = true
            } else {
                cameraHandler.postDelayed({
                    cameraFragment?.captureButtonVisible = true
                }, triggerButtonAppearDelay)
            }
        } else {
            cameraFragment?.captureButtonVisible = true
        }

        // Needs both DIALOG_SHOW and a non-empty extra message; the text shown is dialogMessage
        // from the extra, not the resolved popupMessageString.
        if (DocumentScannerActivity.DIALOG_SHOW && dialogMessage.isNotEmpty()) {
            cameraFragment?.showPopup(dialogMessage, -1)
        }

        // With frame processing, the feed and the indicator are first switched off, and
        // onCameraReadyExecuteAction then turns both on again in a later looper pass.
        if (DocumentScannerActivity.sScannerType.isFrameProcessing) {
            showSmartCaptureActivated(false)
            cameraFragment?.frameFeedEnabled = false
            onCameraReadyExecuteAction(this)
        } else {
            cameraFragment?.frameFeedEnabled = DocumentScannerActivity.sScannerType.isFrameProcessing
        }
        cameraFragment?.setHelpListener(DocumentScannerActivity.sScannerType.isFrameProcessing, { mStory?.cancelSmartCapture() }) {
            hideSmartCaptureError()
        }
        hideSmartCaptureError()

        cameraFragment?.cameraFrameInteraction?.showIdAnimation()
        // The argument is true when manual capture is switched on. Smart capture is then disabled,
        // the capture button is announced, all pending delayed reveals are dropped, and the choice
        // is recorded in metadata. Switching it off re-enables smart capture and re-runs the ready
        // action, which turns the feed back on.
        cameraFragment?.cameraFrameInteraction?.manualCaptureStateChangeAction = {
            mStory?.setSmartCapturePipeline(!it)
            if (it) {
                announceCaptureButtonVisibilityIfNeeded()
                cameraHandler.removeCallbacksAndMessages(null)
                (MetadataManager.getMjcsMetadata() as MjcsMetadata).manualCaptureToggleEnabled = it
            } else {
                onCameraReadyExecuteAction(this)
            }
        }
    }

    private fun announceCaptureButtonVisibilityIfNeeded() {
        AnnouncementManager
            .announce(
                accessibilityManager,
                getString(R.string.MJCS_accessibility_capture_button_announcement)
            )
    }

    @Internal override fun onCaptureClicked() {
        mStory?.onStillClick()
    }

    @Internal override fun onStill(photo: Bitmap) {
        // The still is copied into a mutable bitmap before it is handed on; a null config falls
        // back to ARGB_8888.
        mStory?.onStill(photo.copy(photo.config ?: Bitmap.Config.ARGB_8888, true))
    }

    @Internal override fun onFrame(frame: ByteArray, width: Int?, height: Int?) {
        // The camera must supply both dimensions; a null width or height throws at the !!.
        mStory?.onFrameReady(frame, width!!, height!!)
    }

    @Internal override fun onError(exception: Exception?) {
        finish(5, exception?.message.orEmpty())
    }

    @Internal override fun onCancel() {
        // When the host overrides cancel, the activity stays open and nothing is reported;
        // otherwise the journey ends with error code 6.
        if (!MJCS.getConfiguration().isOverrideDocumentScannerCancelEnabled) {
            finish(6, getString(R.string.MJCS_error_exit_journey))
        }
    }

    override fun showSmartCaptureError(issue: ImageQualityIssue) {
        // Runs on the UI thread, so the story may call it from any thread. If the issue has no
        // mapped details, the view gets null and nothing is announced.
        runOnUiThread {
            val errorDetails = ImageQualityErrorViewDetailsMap.getDetails(issue)
            val view = SmartCaptureErrorView(this@DocumentScannerActivity)
            view.errorViews = errorDetails

            if (errorDetails != null) {
                AnnouncementManager.announce(accessibilityManager, getString(errorDetails.titleRes))
            }

            cameraFragment?.cameraFrameInteraction?.onStateChange(view, FrameViewState.ERROR)
        }
    }

    override fun hideSmartCaptureError() {
        runOnUiThread {
            cameraFragment?.cameraFrameInteraction?.onStateChange(null, FrameViewState.DEFAULT)
        }
    }

    override fun showSmartCaptureSuccess() {
        runOnUiThread {
            cameraFragment?.cameraFrameInteraction?.onStateChange(SmartCaptureSuccessView(this@DocumentScannerActivity), FrameViewState.SUCCESS)
        }
    }

    override fun showSmartCaptureActivated(active: Boolean) {
        runOnUiThread {
            cameraFragment?.cameraFrameInteraction?.onSmartCaptureStateChange(active)
        }
    }

    override fun animateHelp(active: Boolean) {
        runOnUiThread {
            cameraFragment?.cameraFrameInteraction?.onHelpStateChange(active)
        }
    }

    override fun animateId() {
        cameraFragment?.cameraFrameInteraction?.showIdAnimation()
    }

    override fun resetErrorState() {
        // Stops the frame feed and clears the error overlay, the help animation and the pending
        // quality-error state; the feed stays off until something turns it on again.
        cameraFragment?.frameFeedEnabled = false
        hideSmartCaptureError()
        animateHelp(false)
        QualityCheckErrorHandler.destroy()
    }

    private fun systemUIFlags() {
        val decorView = window.decorView
        val flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = flags
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Window UI configuration is reapplied whenever focus changes, as well as in onResume.
        WindowUiConfigController.apply(this, R.id.rootLayout)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // From the camera, back ends the journey with code 6 unless cancel is overridden, and the
        // default back handling runs either way. From the editor, back rebuilds and reopens the
        // camera instead.
        if (isCameraOpen) {
            if (!MJCS.getConfiguration().isOverrideDocumentScannerCancelEnabled) {
                finish(6, getString(R.string.MJCS_error_exit_journey))
            }

            super.onBackPressed()
        } else {
            setUpCamera()
        }
    }
}
