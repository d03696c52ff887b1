/*
 * Adapts the ChipUtils document NFC location callback to coroutines by resuming the held
 * continuation with the reported location.
 */
package com.pelmelin.core.repositories

import com.pelmelin.core.results.DocumentNFCLocation
import com.pelmelin.core.utils.ChipUtils

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * For coroutine use
 */
internal class DocumentNfcLocationCallback(private val continuation: Continuation<DocumentNFCLocation>) :
    ChipUtils.DocumentNFCLocationResultCallback {
    override fun onResult(result: DocumentNFCLocation) {
        // A continuation may be resumed only once, so onResult must be called at most once.
        continuation.resume(result)
    }
}
