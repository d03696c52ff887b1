package com.wellenix.mjcs.performer

import android.graphics.Bitmap

/** TEMP (issue B's contract) */
class SmartCaptureImage(val image: Bitmap)
