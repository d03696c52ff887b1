/*
 * Adapts MRTDManager.readDocument to a plain function value, so ReadNfcDocumentUseCase uses it as
 * its default reader and callers can pass a different function instead.
 */
package com.pelmelin.nfc.usecases

import android.app.Activity
import nl.galtatia.mrtd.util.Cancellable
import nl.galtatia.nfcjmrtd.MRTDManager
import nl.galtatia.nfcjmrtd.MRTDProgressCallback
import nl.galtatia.nfcjmrtd.MRTDReadRequest

object DefaultDocumentReader : (Activity, MRTDReadRequest, MRTDProgressCallback) -> Cancellable {
    override fun invoke(
        activity: Activity,
        readRequest: MRTDReadRequest,
        callback: MRTDProgressCallback
    ): Cancellable = MRTDManager.readDocument(activity, readRequest, callback)
}
