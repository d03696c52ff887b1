/*
 * Attribute-free event marking that camera permission was granted; NAME identifies it.
 */
package com.pelmelin.core.events

class VIZCameraPermissionGranted : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "viz_camera_permission_granted"
    }
}
