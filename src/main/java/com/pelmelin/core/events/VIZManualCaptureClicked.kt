/*
 * Attribute-free event marking a click on manual capture; NAME identifies it.
 */
package com.pelmelin.core.events

class VIZManualCaptureClicked : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "viz_manual_capture_clicked"
    }
}
