/*
 * Attribute-free event marking that the confirmation step started; NAME identifies it.
 */
package com.pelmelin.core.events

class VIZConfirmationStarted : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "viz_confirmation_started"
    }
}
