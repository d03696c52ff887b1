/*
 * Attribute-free event marking a click on the torch control; NAME identifies it.
 */
package com.pelmelin.core.events

class VIZTorchClicked : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "viz_torch_clicked"
    }
}
