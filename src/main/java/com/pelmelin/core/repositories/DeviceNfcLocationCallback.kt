/*
 * Adapts the ChipUtils device NFC location callback to coroutines by resuming the held
 * continuation with the reported location.
 */
package com.pelmelin.core.repositories

import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.utils.ChipUtils

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * For coroutine use
 */
internal class DeviceNfcLocationCallback(private val continuation: Continuation<DeviceNFCLocation>) :
    ChipUtils.DeviceNFCLocationResultCallback {
    override fun onResult(result: DeviceNFCLocation) {
        // A continuation may be resumed only once, so onResult must be called at most once.
        continuation.resume(result)
    }
}
