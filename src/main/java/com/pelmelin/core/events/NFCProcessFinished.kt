/*
 * Analytics event named nfc_process_finished that carries no attributes.
 */
package com.pelmelin.core.events

class NFCProcessFinished : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "nfc_process_finished"
    }
}
