/*
 * Analytics event named nfc_enabled that carries no attributes.
 */
package com.pelmelin.core.events

class NFCEnabled : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "nfc_enabled"
    }
}
