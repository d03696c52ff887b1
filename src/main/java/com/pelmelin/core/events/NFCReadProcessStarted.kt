/*
 * Analytics event named nfc_read_process_started that carries no attributes.
 */
package com.pelmelin.core.events

class NFCReadProcessStarted : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "nfc_read_process_started"
    }
}
