/*
 * Adapts the ChipUtils chip-support callback to coroutines by resuming the held continuation with
 * the result it receives.
 */
package com.pelmelin.core.repositories

import com.pelmelin.core.results.NFCChipSupport
import com.pelmelin.core.utils.ChipUtils

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * For coroutine use
 */
internal class ChipSupportResultCallback(private val continuation: Continuation<NFCChipSupport>) :
    ChipUtils.ResultCallback {
    override fun onResult(result: NFCChipSupport) {
        // A continuation may be resumed only once, so onResult must be called at most once.
        continuation.resume(result)
    }
}
