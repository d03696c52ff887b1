package com.wellenix.mjcs.util

import android.view.accessibility.AccessibilityManager

/** When the manual-capture switch appears. */
object ManualCaptureToggleDelayManager {
    /**
     * The delay in ms before the switch shows: the [requested] one, but none when the switch is
     * not [enabled] or a screen reader is on (its users cannot aim for smart capture).
     */
    fun calculateDelay(accessibilityManager: AccessibilityManager?, enabled: Boolean, requested: Int): Long =
        if (!enabled || accessibilityManager?.isTouchExplorationEnabled == true) 0L else requested.coerceAtLeast(0).toLong()
}
