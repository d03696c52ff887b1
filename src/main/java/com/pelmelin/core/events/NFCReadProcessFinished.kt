/*
 * Analytics event named nfc_read_process_finished with a result attribute and, only when non-null,
 * a reason attribute; reason reads back null when none was given.
 */
package com.pelmelin.core.events

class NFCReadProcessFinished @JvmOverloads constructor(result: String, reason: String? = null) : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "nfc_read_process_finished"
    }

    init {
        addAttribute("result", result)
        reason?.let { addAttribute("reason", it) }
    }

    val result: String
        get() = getAttribute("result")!!

    val reason: String?
        get() = getAttribute("reason")
}
