/*
 * Analytics event named nfc_finished, whose result attribute is always set.
 */
package com.pelmelin.core.events

class NFCFinished(result: String) : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "nfc_finished"
    }

    init { addAttribute("result", result) }

    val result: String
        get() = getAttribute("result")!!
}
