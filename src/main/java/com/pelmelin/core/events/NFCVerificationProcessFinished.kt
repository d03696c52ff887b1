/*
 * Analytics event named nfc_verification_process_finished whose result and method attributes are
 * both set in init, so both getters can assert non-null.
 */
package com.pelmelin.core.events

class NFCVerificationProcessFinished(result: String, method: String) : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "nfc_verification_process_finished"
    }

    init {
        addAttribute("result", result)
        addAttribute("method", method)
    }

    val result: String
        get() = getAttribute("result")!!

    val method: String
        get() = getAttribute("method")!!
}
