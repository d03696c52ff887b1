package com.pelmelin.nfc.configuration

import com.pelmelin.core.configuration.NFCResultDataMode

/**
 * What the result pages after a read show. With the data mode NONE and every flag false, no
 * result page follows the read.
 */
class NFCResultScreenConfiguration {
    var nfcResultDataMode: NFCResultDataMode = NFCResultDataMode.ALL
    var shouldShowVerificationResult: Boolean = true
    var shouldShowSecurityResult: Boolean = true
    var shouldShowFaceImage: Boolean = true
}
