/*
 * Stacks a default camera preview and a framed ID preview, showing one at a time, and sends the
 * CameraFrameInteraction calls to the layer on screen. cameraView and focusView are looked up from
 * idCameraVisible on each read, so callers need them again after the layer changes. The ID layer's
 * and the help view's manual-capture switches mirror each other. A user change on either silently
 * sets the other, toggles both capture buttons and reports through manualCaptureStateChangeAction.
 * The set...SwitchVisibility methods change a switch without reporting.
 */
package com.wellenix.cameracontroller.view

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.wellenix.cameracontroller.R
import com.wellenix.cameracontroller.databinding.ViewFrameCameraBinding
import io.fotoapparat.view.CameraView
import io.fotoapparat.view.FocusView

/**
 * The camera screen's layers: the default camera (buttons, popup, template), the framed ID camera
 * laid over it for ID and passport templates, and the help.
 */
class FrameCameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), CameraFrameInteraction {
    val binding = ViewFrameCameraBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Used once: showIdAnimation attaches it to the next fade and then clears it.
     */
    private var idAnimationListener: Animator.AnimatorListener? = null

    override var manualCaptureStateChangeAction: ((Boolean) -> Unit)? = null

    /** True when the framed ID camera is the one in use. */
    var idCameraVisible: Boolean
        get() = binding.idCameraView.root.isVisible
        set(value) {
            binding.idCameraView.root.isVisible = value
            // This setter keeps the two previews at opposite visibility, so the default one hides
            // when the ID one shows.
            binding.defaultCameraView.fotoapparatCamera.root.isVisible = !value
        }

    val cameraView: CameraView
        get() = if (idCameraVisible) binding.idCameraView.idCamera else binding.defaultCameraView.fotoapparatCamera.root

    val focusView: FocusView
        get() = if (idCameraVisible) binding.idCameraView.idFocusView else binding.defaultCameraView.fotoapparatCamera.fotoapparatFocusView

    init {
        val switches = listOf(binding.idCameraView.cameraManualCaptureSwitch, binding.helpView.binding.helpManualCaptureSwitch)
        for (switch in switches) {
            // The other switch is found by identity and set silently, so its own listener does not
            // fire back and the action runs once per user change.
            switch.setOnCheckedChangeListener { _, checked ->
                switches.filter { it !== switch }.forEach { it.setCheckedSilently(checked) }
                // Capture buttons show only in manual mode.
                binding.idCameraView.idCaptureButton.isVisible = checked
                binding.defaultCameraView.captureButton.isVisible = checked
                manualCaptureStateChangeAction?.invoke(checked)
            }
        }
    }

    override fun setIdAnimationListener(listener: Animator.AnimatorListener?) {
        idAnimationListener = listener
    }

    override fun showIdAnimation() {
        ObjectAnimator.ofFloat(binding.idCameraView.idCameraFrame, View.ALPHA, 0f, 1f).apply {
            duration = ID_ANIMATION_MS
            idAnimationListener?.let { addListener(it) }
            // Cleared after attaching, so later animations run without a listener until one is set
            // again.
            idAnimationListener = null
            start()
        }
    }

    override fun setCameraManualCaptureSwitchVisibility(visible: Boolean, checked: Boolean?) {
        binding.idCameraView.cameraManualCaptureSwitch.isVisible = visible
        binding.idCameraView.cameraManualCaptureSwitchDescription.isVisible = visible
        // A null checked keeps the current state; a silent set leaves the other switch, the
        // capture buttons and the action unchanged.
        checked?.let { binding.idCameraView.cameraManualCaptureSwitch.setCheckedSilently(it) }
    }

    override fun setHelpManualCaptureSwitchVisibility(visible: Boolean, checked: Boolean?) {
        binding.helpView.binding.helpManualCaptureSwitch.isVisible = visible
        binding.helpView.binding.switchText.isVisible = visible
        binding.helpView.binding.switchDescriptionText.isVisible = visible
        checked?.let { binding.helpView.binding.helpManualCaptureSwitch.setCheckedSilently(it) }
    }

    override fun onStateChange(view: View?, state: FrameViewState) {
        // The banner belongs to the visible layer, and a null view empties and hides it, while the
        // alert image and frame colour always change on the ID layer.
        val banner = if (idCameraVisible) binding.idCameraView.bannerViewContainer else binding.defaultCameraView.popupContainerView
        banner.removeAllViews()
        view?.let { banner.addView(it) }
        banner.isVisible = view != null
        binding.idCameraView.alertImage.isVisible = state == FrameViewState.ERROR
        val colour = when (state) {
            FrameViewState.DEFAULT -> R.color.camera_frame_default
            FrameViewState.ERROR -> R.color.camera_frame_error
            FrameViewState.SUCCESS -> R.color.camera_frame_success
        }
        binding.idCameraView.idCameraFrame.setBackgroundColor(ContextCompat.getColor(context, colour))
    }

    override fun onSmartCaptureStateChange(active: Boolean) {
        binding.idCameraView.autoCaptureText.isVisible = active
    }

    override fun onHelpStateChange(active: Boolean) {
        binding.idCameraView.lottieHelpAnimation.isVisible = active
        binding.idCameraView.idHelpButtonText.isSelected = active
    }

    private companion object {
        /**
         * Length of the ID frame's fade-in from transparent to opaque, in milliseconds.
         */
        const val ID_ANIMATION_MS = 800L
    }
}
