package com.pelmelin.core.flows.base

/**
 * A flow that reads a document's chip.
 */
interface NFCFlowInterface {
    /** Attempts after which reading may be skipped: -1 never, 0 always. */
    fun allowSkipReadingAfterAttempts(): Int

    fun shouldShowInstructionCarousel(): Boolean
}
