package com.pelmelin.core

import com.pelmelin.core.events.ReadIDEvent

/**
 * Receives the analytics events of the screens; set on a flow as its readIDTracker.
 */
fun interface ReadIDTracker {
    fun trackEvent(event: ReadIDEvent)
}
