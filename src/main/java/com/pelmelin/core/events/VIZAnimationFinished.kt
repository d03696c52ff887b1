/*
 * Marks the end of the animation with a required result attribute and an optional method
 * attribute, both set once in init.
 */
package com.pelmelin.core.events

class VIZAnimationFinished @JvmOverloads constructor(result: String, method: String? = null) : ReadIDEvent(
    NAME
) {
    companion object {
        const val NAME = "viz_animation_finished"
    }

    init {
        addAttribute("result", result)
        // The method key is stored only when supplied, which is why its getter is nullable.
        if (method != null) {
            addAttribute("method", method)
        }
    }

    val result: String
        get() = getAttribute("result")!!

    val method: String?
        get() = getAttribute("method")
}
