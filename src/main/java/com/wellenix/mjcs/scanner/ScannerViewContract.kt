/*
 * Declares the two sides of a capture screen: View is the screen the user sees, and Scanner takes
 * the camera's events and the user's input. Scanner receives preview frames, stills, button clicks
 * and manual-extraction results. View holds the calls for alerts, quality banners, animations and
 * ending the screen.
 */
package com.wellenix.mjcs.scanner

import android.graphics.Bitmap
import com.wellenix.mjcs.performer.ImageQualityIssue
import com.wellenix.mjcs.performer.SmartCaptureImage

/**
 * The contract between the capture screen ([View]) and its capture pipeline ([Scanner]).
 */
interface ScannerViewContract {

    interface View {
        fun openCamera()
        fun alertNoRectangle()
        fun alertProgress()
        fun dismissProgress()
        /**
         * The three finish overloads end the screen with an error code and message, a
         * SmartCaptureImage, or a plain Bitmap.
         */
        fun finish(error: Int, message: String)
        fun finish(image: SmartCaptureImage)
        fun finish(bitmap: Bitmap)
        fun openManualExtraction(documentImage: Bitmap)
        fun showSmartCaptureError(issue: ImageQualityIssue)
        fun hideSmartCaptureError()
        fun showSmartCaptureSuccess()
        fun showSmartCaptureActivated(active: Boolean)
        fun animateHelp(active: Boolean)
        fun animateId()
        fun resetErrorState()
    }

    interface Scanner {
        fun onIdAnimationFinished()
        fun onCameraOpen()
        fun onManualExtractionFinish(image: Bitmap)
        fun onStillClick()
        fun onStill(photo: Bitmap)
        /**
         * Takes one raw preview frame as bytes, together with its width and height.
         */
        fun onFrameReady(frame: ByteArray, width: Int, height: Int)
        fun cancelSmartCapture()
        fun setSmartCapturePipeline(enabled: Boolean)
        fun destroy()
    }
}
