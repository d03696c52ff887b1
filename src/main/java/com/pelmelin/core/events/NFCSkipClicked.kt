/*
 * Analytics event named nfc_skip_clicked that carries no attributes.
 */
package com.pelmelin.core.events

class NFCSkipClicked : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "nfc_skip_clicked"
    }
}
