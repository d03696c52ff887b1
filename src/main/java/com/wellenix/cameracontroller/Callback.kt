package com.wellenix.cameracontroller

import android.graphics.Bitmap

/**
 * What the camera screen reports to its host.
 */
interface Callback {
    /** The camera is open and shows its preview. */
    fun onCameraReady()

    /** The user pressed a capture button; the still follows in [onStill]. */
    fun onCaptureClicked()

    /** The still taken after a capture click. */
    fun onStill(photo: Bitmap)

    /** A preview frame (NV21) while the frame feed is enabled. */
    fun onFrame(frame: ByteArray, width: Int?, height: Int?)

    /** The camera failed. */
    fun onError(exception: Exception?)

    /** The user pressed cancel. */
    fun onCancel()
}
