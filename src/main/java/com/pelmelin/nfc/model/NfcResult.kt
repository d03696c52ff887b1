package com.pelmelin.nfc.model

import androidx.annotation.StringRes
import nl.galtatia.mrtd.ReaderStatus

/**
 * One event of an NFC read as ReadNfcDocumentUseCase emits it.
 */
sealed class NfcResult {
    /** The chip was found; the read starts. */
    object NfcTagFound : NfcResult()

    /** Read progress: [progress] of [totalLength] (0 of 0 when the length is unknown). */
    class NfcProgress(val progress: Int, val totalLength: Int, @StringRes val progressText: Int) : NfcResult()

    /** The document read ended; [succeeded] tells whether it may go on to the commit. */
    class NfcReadFinished(val succeeded: Boolean, val reasonCode: ReaderStatus.ReasonCode?) : NfcResult()

    object NfcVerificationStarted : NfcResult()

    class NfcVerificationFinished(val verified: Boolean) : NfcResult()
}
