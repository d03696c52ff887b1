/*
 * Analytics event named nfc_tag_found that carries no attributes.
 */
package com.pelmelin.core.events

class NFCTagFound : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "nfc_tag_found"
    }
}
