package com.pelmelin.nfc.flows

import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.flows.base.NFCOnlyFlowInterface
import com.pelmelin.nfc.flows.base.NFCFlow

/**
 * Reads the chip of the document the access key opens, without scanning it first. The document
 * info, when known, keys the chip location and chip support lookups.
 */
class NFCOnlyFlow(
    override val nfcAccessKey: NFCAccessKey,
    override val documentInfo: DocumentInfo?,
) : NFCFlow(), NFCOnlyFlowInterface {
    /** True skips the warning for documents known to have no or an unsupported chip. */
    override var preventChipSupportDialog: Boolean = false
}
