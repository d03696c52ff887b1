/*
 * Attribute-free event marking that the whole process started; NAME identifies it.
 */
package com.pelmelin.core.events

class VIZProcessStarted : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "viz_process_started"
    }
}
