/*
 * Analytics event named nfc_animation_finished with a result attribute and, only when a method is
 * passed, a method attribute; Java callers also get a one-argument constructor.
 */
package com.pelmelin.core.events

class NFCAnimationFinished @JvmOverloads constructor(result: String, method: String? = null) : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "nfc_animation_finished"
    }

    init {
        addAttribute("result", result)
        method?.let { addAttribute("method", it) }
    }

    val result: String
        get() = getAttribute("result")!!

    val method: String?
        get() = getAttribute("method")
}
