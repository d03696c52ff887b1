package com.pelmelin.core.flows.base

import com.pelmelin.core.configuration.VIZFallbackMode

/**
 * A chip-reading flow that falls back to scanning the document when the chip cannot be read.
 */
interface NFCWithVIZFallbackFlowInterface : NFCFlowInterface {
    val vizFallbackMode: VIZFallbackMode
}
