/*
 * Attribute-free event marking that the result step started; NAME identifies it.
 */
package com.pelmelin.core.events

class VIZResultStarted : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "viz_result_started"
    }
}
