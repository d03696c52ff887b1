package com.wellenix.mjcs.util

import android.os.Handler
import android.os.Looper
import com.wellenix.mjcs.performer.ImageQualityIssue

/**
 * Keeps a quality error on screen for [qualityIssueDisplayDuration] after it was last seen, so a
 * flickering check does not make the error blink: an issue already showing is not shown again.
 */
object QualityCheckErrorHandler {
    var qualityIssueDisplayDuration: Long = 2000L
    private var handler: Handler? = null
    private var shown: ImageQualityIssue? = null

    /** Shows [issue] (unless it is showing) and hides it once it has not been seen for the display duration. */
    fun onIssue(issue: ImageQualityIssue, show: (ImageQualityIssue) -> Unit, hide: () -> Unit) {
        if (shown != issue) show(issue)
        shown = issue
        val handler = handler ?: Handler(Looper.getMainLooper()).also { handler = it }
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({ shown = null; hide() }, qualityIssueDisplayDuration)
    }

    /** Forgets the shown issue and any pending hide. */
    fun destroy() {
        handler?.removeCallbacksAndMessages(null)
        handler = null
        shown = null
    }
}
