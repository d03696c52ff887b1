package com.pelmelin.core.results

/**
 * Where the device's NFC antenna is: the chip-location library's own type.
 */
typealias DeviceNFCLocation = nl.galtatia.nfclocation.DeviceNFCLocation
