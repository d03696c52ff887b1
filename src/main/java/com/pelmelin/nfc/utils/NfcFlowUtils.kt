package com.pelmelin.nfc.utils

import com.pelmelin.core.configuration.NFCResultDataMode
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.nfc.flows.base.NFCFlow
import com.pelmelin.nfc.results.NFCResult
import nl.galtatia.mrtd.model.DocumentContent
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * What the result pages of an NFC flow show, from its result screen configuration. Flows that
 * are not NFC flows show no result page.
 */
object NfcFlowUtils {
    private fun configuration(flow: Flow?) = (flow as? NFCFlow)?.nfcResultScreenConfiguration

    private fun dataMode(flow: Flow?) = configuration(flow)?.nfcResultDataMode ?: NFCResultDataMode.NONE

    /** The data page shows the face, the verification verdict or the document's fields. */
    fun isDataPageEnabled(flow: Flow?, session: ReadIDSession?, sessionInfo: DocumentContent?): Boolean {
        val configuration = configuration(flow) ?: return false
        return session != null && (configuration.shouldShowFaceImage || configuration.shouldShowVerificationResult ||
            sessionInfo != null && configuration.nfcResultDataMode != NFCResultDataMode.NONE)
    }

    fun isSecurityPageEnabled(flow: Flow?): Boolean = configuration(flow)?.shouldShowSecurityResult == true

    fun hasResultPages(flow: Flow?, session: ReadIDSession?): Boolean =
        isDataPageEnabled(flow, session, session?.documentContent) || isSecurityPageEnabled(flow)

    /**
     * The read goes on to the image screen while the images are not stored with the result yet,
     * and whenever result pages follow, which that screen opens once the images are there.
     */
    fun shouldDownloadNfcImages(flow: Flow, session: ReadIDSession?, imagesRetrieved: Boolean): Boolean =
        !imagesRetrieved || hasResultPages(flow, session)

    fun isVerificationShown(flow: Flow, session: ReadIDSession): Boolean =
        configuration(flow)?.shouldShowVerificationResult == true && session.nfcSession != null

    /** The MRZ holds every field, so it shows only when all data is shown. */
    fun isMrzShown(flow: Flow, session: ReadIDSession): Boolean =
        dataMode(flow) == NFCResultDataMode.ALL && session.documentContent != null

    fun isFaceShown(flow: Flow, result: NFCResult): Boolean =
        configuration(flow)?.shouldShowFaceImage == true && result.faceImage != null

    fun isSignatureShown(flow: Flow, result: NFCResult): Boolean =
        dataMode(flow) == NFCResultDataMode.ALL && result.signatureImage != null
}
