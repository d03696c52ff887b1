/*
 * Analytics event named nfc_process_started that carries no attributes.
 */
package com.pelmelin.core.events

class NFCProcessStarted : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "nfc_process_started"
    }
}
