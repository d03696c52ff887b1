package com.pelmelin.core.flows.base

import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.NFCAccessKey

/**
 * A flow that only reads the chip, with the access key given up front.
 */
interface NFCOnlyFlowInterface : NFCFlowInterface {
    val nfcAccessKey: NFCAccessKey

    val documentInfo: DocumentInfo?

    val preventChipSupportDialog: Boolean
}
