package com.pelmelin.nfc.flows.base

import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCFlowInterface
import com.pelmelin.nfc.configuration.NFCResultScreenConfiguration

/**
 * A flow that reads a document's chip and may show the result pages after it.
 */
abstract class NFCFlow : Flow(), NFCFlowInterface {
    var nfcResultScreenConfiguration = NFCResultScreenConfiguration()

    /** Read attempts after which skipping the read is offered: -1 never, 0 from the start. */
    var skipReadingAfterAttempts: Int = -1

    /** Whether the read screen plays the instruction carousel while it waits for the chip. */
    var showInstructionCarousel: Boolean = true

    override fun allowSkipReadingAfterAttempts(): Int = skipReadingAfterAttempts

    override fun shouldShowInstructionCarousel(): Boolean = showInstructionCarousel
}
