/*
 * Ends the confirmation step with one result attribute, stored in init and read back by result.
 */
package com.pelmelin.core.events

class VIZConfirmationFinished constructor(result: String) : ReadIDEvent(
    NAME
) {
    companion object {
        const val NAME = "viz_confirmation_finished"
    }

    init { addAttribute("result", result) }

    val result: String
        get() = getAttribute("result")!!
}
