/*
 * Analytics event named nfc_started that carries no attributes.
 */
package com.pelmelin.core.events

class NFCStarted : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "nfc_started"
    }
}
