/*
 * Runs a Fotoapparat camera preview inside a fragment and reports to one registered Callback.
 * Builder packs the start options into the arguments bundle, which onCreate, onCreateView and the
 * still fitting each read back. The camera starts in onStart and stops in onStop, which also drops
 * pending handler work such as the ready post and the popup timer. onDestroyView releases the
 * camera and binding, so each view method checks the binding first and does nothing without a
 * view.
 */
package com.wellenix.cameracontroller

import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.wellenix.cameracontroller.databinding.A4TemplateBinding
import com.wellenix.cameracontroller.databinding.FaceTemplateBinding
import com.wellenix.cameracontroller.databinding.FragmentCameraBinding
import com.wellenix.cameracontroller.databinding.IdTemplateBinding
import com.wellenix.cameracontroller.databinding.PassportTemplateBinding
import com.wellenix.cameracontroller.view.CameraFrameInteraction
import com.wellenix.cameracontroller.view.FrameCameraView
import io.fotoapparat.CameraException
import io.fotoapparat.Flash
import io.fotoapparat.Fotoapparat
import io.fotoapparat.Frame
import io.fotoapparat.LensPosition

/**
 * The camera screen: the preview with a template, the capture, flash, facing, info and cancel
 * buttons, popups and the frame's smart-capture states. It reports to the registered [Callback]:
 * ready once started, preview frames while [frameFeedEnabled], and the still after a capture click.
 * Built with [Builder].
 */
class CameraFragment : Fragment() {

    /** Builds a camera screen with its start options. */
    class Builder {
        /**
         * Options collect here; build copies them, so later setter calls on this builder do not
         * change a fragment already built.
         */
        private val args = Bundle()

        fun allowTapToFocus(allow: Boolean) = apply { args.putBoolean(ARG_TAP_TO_FOCUS, allow) }
        fun setInfoButtonVisibility(visible: Boolean) = apply { args.putBoolean(ARG_INFO_BUTTON, visible) }
        fun setCaptureButtonVisibility(visible: Boolean) = apply { args.putBoolean(ARG_CAPTURE_BUTTON, visible) }
        /**
         * Stored by enum name and turned back with valueOf, so the string must match a
         * CameraFacing constant.
         */
        fun setDefaultFacing(facing: CameraFacing) = apply { args.putString(ARG_FACING, facing.name) }
        fun setDefaultTemplates(template: CameraTemplate) = apply { args.putString(ARG_TEMPLATE, template.name) }
        /**
         * Read only when a still is fitted, not at start.
         */
        fun setPhotoSize(size: PhotoSize) = apply { args.putString(ARG_PHOTO_SIZE, size.name) }

        fun build() = CameraFragment().apply { arguments = Bundle(args) }
    }

    /**
     * Null outside onCreateView to onDestroyView; every method that touches views returns early
     * then.
     */
    private var binding: FragmentCameraBinding? = null
    private var callback: Callback? = null
    /**
     * Created per view and dropped with it; capture and the flash and facing buttons do nothing
     * while it is null.
     */
    private var fotoapparat: Fotoapparat? = null
    /**
     * The facing button flips this, and a rebuilt view opens the camera on the flipped value
     * rather than the argument.
     */
    private var facing = CameraFacing.BACK
    /**
     * Kept so a listener set before the view exists is attached when onCreateView builds the help
     * view.
     */
    private var helpStateListener: ((Boolean) -> Unit)? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One instance, so showPopup can cancel a pending hide before posting another.
     */
    private val hidePopup = Runnable { setPopupVisible(false) }

    /** Whether preview frames reach [Callback.onFrame]. */
    var frameFeedEnabled = false
    /**
     * Each visibility setter redraws at once; before the view exists render returns early and
     * onCreateView's render applies the stored value.
     */
    var logoVisible = true
        set(value) { field = value; render() }
    var flashButtonVisible = true
        set(value) { field = value; render() }
    var facingButtonVisible = true
        set(value) { field = value; render() }
    var infoButtonVisible = true
        set(value) { field = value; render() }
    var captureButtonVisible = true
        set(value) { field = value; render() }

    /** The frame's states and switches, while the view exists. */
    val cameraFrameInteraction: CameraFrameInteraction?
        get() = binding?.frameCameraView

    /**
     * Only one callback is kept; a new one replaces the last.
     */
    fun registerCallback(callback: Callback) {
        this.callback = callback
    }

    /** Hears the help being opened (true) and closed (false). */
    fun setHelpStateListener(listener: ((Boolean) -> Unit)?) {
        helpStateListener = listener
        // Also set on a live help view so the change takes effect without a rebuilt view.
        binding?.frameCameraView?.binding?.helpView?.onStateChange = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: Bundle()
        // These go through the setters; render returns early because no binding exists yet.
        infoButtonVisible = args.getBoolean(ARG_INFO_BUTTON, true)
        captureButtonVisible = args.getBoolean(ARG_CAPTURE_BUTTON, true)
        facing = CameraFacing.valueOf(args.getString(ARG_FACING, CameraFacing.BACK.name))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentCameraBinding.inflate(inflater, container, false)
        this.binding = binding
        val frame = binding.frameCameraView
        val default = frame.binding.defaultCameraView
        val args = arguments ?: Bundle()
        // A missing template gives NONE; ID and PASSPORT switch the frame to its ID camera view.
        val template = CameraTemplate.valueOf(args.getString(ARG_TEMPLATE, CameraTemplate.NONE.name))
        frame.idCameraVisible = template == CameraTemplate.ID || template == CameraTemplate.PASSPORT
        // Attaches a listener set before the view existed.
        frame.binding.helpView.onStateChange = helpStateListener

        default.cancelButton.setOnClickListener { callback?.onCancel() }
        default.captureButton.setOnClickListener { capture() }
        frame.binding.idCameraView.idCaptureButton.setOnClickListener { capture() }
        default.infoButton.setOnClickListener { frame.binding.helpView.open() }
        frame.binding.idCameraView.idHelpButtonText.setOnClickListener { frame.binding.helpView.open() }
        default.popupText.setOnClickListener { setPopupVisible(false) }
        default.flashButton.setOnClickListener {
            // OFF turns to TORCH, and any other mode turns to OFF.
            fotoapparat?.let { it.updateFlash(if (it.flash == Flash.OFF) Flash.TORCH else Flash.OFF) }
        }
        default.facingButton.setOnClickListener {
            // Flipped before switching so the stored facing matches the lens.
            facing = if (facing == CameraFacing.BACK) CameraFacing.FRONT else CameraFacing.BACK
            fotoapparat?.switchTo(facing.lens())
        }

        fotoapparat = Fotoapparat(
            requireContext(),
            frame.cameraView,
            frame.focusView.takeIf { args.getBoolean(ARG_TAP_TO_FOCUS, true) },
            facing.lens(),
            ::onFrame,
        ) { callback?.onError(it) }
        // Starts with the popup text hidden; the container stays shown if it already holds child
        // views.
        setPopupVisible(false)
        render()
        return binding.root
    }

    override fun onStart() {
        super.onStart()
        fotoapparat?.start()
        // Posted rather than called inline, and skipped if the fragment was removed before the
        // post ran.
        handler.post { if (isAdded) callback?.onCameraReady() }
    }

    override fun onStop() {
        // Drops a pending ready post and popup hide before the camera stops, so neither runs after
        // the stop.
        handler.removeCallbacksAndMessages(null)
        fotoapparat?.stop()
        super.onStop()
    }

    override fun onDestroyView() {
        fotoapparat = null
        binding = null
        super.onDestroyView()
    }

    /** Shows [message] over the preview; it hides after [duration] ms, or when tapped if duration is not positive. */
    fun showPopup(message: String, duration: Int) {
        val default = binding?.frameCameraView?.binding?.defaultCameraView ?: return
        default.popupText.text = message
        setPopupVisible(true)
        handler.removeCallbacks(hidePopup)
        // Cancelling the previous timer keeps it from hiding this message early; with duration 0
        // the popup stays until tapped.
        if (duration > 0) handler.postDelayed(hidePopup, duration.toLong())
    }

    /** Shows [template]'s outline over the preview, tinted with [color] unless it is -1. */
    fun showTemplate(template: CameraTemplate, color: Int) {
        val container = binding?.frameCameraView?.binding?.defaultCameraView?.templateContainerView ?: return
        // Replaces any previous outline; NONE only clears it.
        container.removeAllViews()
        val inflater = LayoutInflater.from(container.context)
        val outline = when (template) {
            CameraTemplate.ID -> IdTemplateBinding.inflate(inflater, container, true).root
            CameraTemplate.PASSPORT -> PassportTemplateBinding.inflate(inflater, container, true).root
            CameraTemplate.A4 -> A4TemplateBinding.inflate(inflater, container, true).root
            CameraTemplate.FACE -> FaceTemplateBinding.inflate(inflater, container, true).root
            CameraTemplate.NONE -> null
        }
        // -1 keeps the outline's own colours; outline is null for NONE.
        if (color != -1) outline?.setColorFilter(color)
    }

    private fun onFrame(frame: Frame) {
        if (frameFeedEnabled) callback?.onFrame(frame.image, frame.size.width, frame.size.height)
    }

    private fun capture() {
        // Without a camera nothing is reported, not even the click.
        val camera = fotoapparat ?: return
        callback?.onCaptureClicked()
        // The still arrives later; a null photo reports an error instead of a still.
        camera.takePicture().toBitmap().whenAvailable { photo ->
            if (photo == null) {
                callback?.onError(CameraException("The picture could not be taken"))
            } else {
                callback?.onStill(fit(photo.bitmap, photo.rotationDegrees))
            }
        }
    }

    /** Turns the still upright and scales it down to the photo size's longest edge. */
    private fun fit(bitmap: Bitmap, rotation: Int): Bitmap {
        // Size read at capture time, LARGE when unset.
        val size = PhotoSize.valueOf(arguments?.getString(ARG_PHOTO_SIZE) ?: PhotoSize.LARGE.name)
        // Never scales up: a 4000x3000 still with MEDIUM gives 1920 / 4000 = 0.48, while a
        // 1000x750 one keeps scale 1.
        val scale = minOf(1f, size.longestEdge.toFloat() / maxOf(bitmap.width, bitmap.height))
        // Returns the same bitmap when it needs neither turning nor scaling.
        if (rotation == 0 && scale == 1f) return bitmap
        // Scales, then rotates; createBitmap sizes the output to the transformed bounds, so a 90
        // degree turn swaps width and height.
        val matrix = Matrix().apply { postScale(scale, scale); postRotate(rotation.toFloat()) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun setPopupVisible(visible: Boolean) {
        val default = binding?.frameCameraView?.binding?.defaultCameraView ?: return
        default.popupText.isVisible = visible
        // The container stays visible while it holds other child views, even when the text hides.
        default.popupContainerView.isVisible = visible || default.popupContainerView.childCount > 0
    }

    /**
     * The capture and logo flags drive both the default and the ID camera views.
     */
    private fun render() {
        val frame: FrameCameraView = binding?.frameCameraView ?: return
        val default = frame.binding.defaultCameraView
        default.defaultCameraLogoImageView.isVisible = logoVisible
        frame.binding.idCameraView.idLogoImageView.isVisible = logoVisible
        default.flashButton.isVisible = flashButtonVisible
        default.facingButton.isVisible = facingButtonVisible
        default.infoButton.isVisible = infoButtonVisible
        default.captureButton.isVisible = captureButtonVisible
        frame.binding.idCameraView.idCaptureButton.isVisible = captureButtonVisible
    }

    private fun CameraFacing.lens() = if (this == CameraFacing.FRONT) LensPosition.FRONT else LensPosition.BACK

    /**
     * Bundle keys written by Builder and read back in onCreate, onCreateView and fit.
     */
    private companion object {
        const val ARG_TAP_TO_FOCUS = "tapToFocus"
        const val ARG_INFO_BUTTON = "infoButton"
        const val ARG_CAPTURE_BUTTON = "captureButton"
        const val ARG_FACING = "facing"
        const val ARG_TEMPLATE = "template"
        const val ARG_PHOTO_SIZE = "photoSize"
    }
}
