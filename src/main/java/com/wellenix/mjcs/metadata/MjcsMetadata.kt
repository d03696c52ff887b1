package com.wellenix.mjcs.metadata

import android.content.Context

/**
 * The capture screens' own metadata: whether the user switched to manual capture.
 */
class MjcsMetadata(context: Context) {
    var manualCaptureToggleEnabled: Boolean = false
}
