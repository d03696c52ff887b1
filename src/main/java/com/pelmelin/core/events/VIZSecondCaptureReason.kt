/*
 * Records why a second capture took place, as a single reason attribute stored at construction.
 */
package com.pelmelin.core.events

class VIZSecondCaptureReason constructor(reason: String) :
    ReadIDEvent(NAME) {
    companion object {
        const val NAME = "viz_second_capture_reason"
    }

    init {
        addAttribute("reason", reason)
    }

    /**
     * The !! depends on init having stored the reason.
     */
    val reason: String
        get() = getAttribute("reason")!!
}
