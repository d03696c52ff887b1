/*
 * Analytics event named nfc_disabled that carries no attributes.
 */
package com.pelmelin.core.events

class NFCDisabled : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "nfc_disabled"
    }
}
