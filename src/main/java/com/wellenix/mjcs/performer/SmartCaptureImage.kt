package com.wellenix.mjcs.performer

import android.graphics.Bitmap

/**
 * A captured document: [image] is cropped to the document; [isManuallyCropped] tells whether the
 * user set the crop in the editor.
 */
class SmartCaptureImage(val image: Bitmap, val isManuallyCropped: Boolean = false)
