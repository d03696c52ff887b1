/*
 * Attribute-free event marking that camera permission was declined; NAME identifies it.
 */
package com.pelmelin.core.events

class VIZCameraPermissionDeclined : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "viz_camera_permission_declined"
    }
}
