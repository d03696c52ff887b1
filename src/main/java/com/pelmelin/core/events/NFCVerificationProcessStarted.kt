package com.pelmelin.core.events

/**
 * method is "local" or "remote": where the read is verified.
 */
class NFCVerificationProcessStarted(method: String) : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "nfc_verification_process_started"
    }

    init { addAttribute("method", method) }

    val method: String
        get() = getAttribute("method")!!
}
