package com.wellenix.mjcs.util

import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

/** Speaks short messages through the screen reader, when one is on. */
object AnnouncementManager {
    private var manager: AccessibilityManager? = null

    fun announce(accessibilityManager: AccessibilityManager?, message: String) {
        if (accessibilityManager?.isEnabled != true) return
        accessibilityManager.interrupt()
        val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
        event.text.add(message)
        accessibilityManager.sendAccessibilityEvent(event)
        manager = accessibilityManager
    }

    /** Stops what is being spoken. */
    fun cancel() {
        manager?.takeIf { it.isEnabled }?.interrupt()
        manager = null
    }
}
