package com.pelmelin.nfc.animations

import com.pelmelin.core.animations.TouchPointLocation
import com.pelmelin.core.results.DeviceNFCLocation

/**
 * The phone's touch point at its NFC antenna: the column (left, middle, right) and the row (top,
 * above the middle, middle, bottom) that the location's name gives, as offsets from the centre of
 * the phone image.
 */
internal class NfcLocationTouchPoint(location: DeviceNFCLocation) : TouchPointLocation {
    override val offsetXPercentage = when {
        location.name.endsWith("LEFT") -> -0.25f
        location.name.endsWith("RIGHT") -> 0.25f
        else -> 0f
    }
    override val offsetYPercentage = when {
        "_TOP" in location.name -> -0.35f
        "ABOVE_MIDDLE" in location.name -> -0.15f
        "BOTTOM" in location.name -> 0.35f
        else -> 0f
    }
}
