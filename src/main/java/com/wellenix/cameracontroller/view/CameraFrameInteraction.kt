package com.wellenix.cameracontroller.view

import android.animation.Animator
import android.view.View

/**
 * What a host may do with the camera frame: its ID animation, manual-capture switches and the
 * smart-capture, help and error states.
 */
interface CameraFrameInteraction {
    /** Called with the new state when the user turns manual capture on or off. */
    var manualCaptureStateChangeAction: ((Boolean) -> Unit)?

    /** Sets the listener of the next ID animation. */
    fun setIdAnimationListener(listener: Animator.AnimatorListener?)

    /** Plays the ID animation over the frame. */
    fun showIdAnimation()

    /** Shows or hides the camera's manual-capture switch; a non-null [checked] sets it silently. */
    fun setCameraManualCaptureSwitchVisibility(visible: Boolean, checked: Boolean?)

    /** Shows or hides the help's manual-capture switch; a non-null [checked] sets it silently. */
    fun setHelpManualCaptureSwitchVisibility(visible: Boolean, checked: Boolean?)

    /** Shows [view] (or nothing) in the frame's banner and colours the frame for [state]. */
    fun onStateChange(view: View?, state: FrameViewState)

    /** Shows whether smart capture is running. */
    fun onSmartCaptureStateChange(active: Boolean)

    /** Draws attention to the help button, or stops doing so. */
    fun onHelpStateChange(active: Boolean)
}
