/*
 * Analytics event named nfc_animation_started that carries no attributes.
 */
package com.pelmelin.core.events

class NFCAnimationStarted : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "nfc_animation_started"
    }
}
