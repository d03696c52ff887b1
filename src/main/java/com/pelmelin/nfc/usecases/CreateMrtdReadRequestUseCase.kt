package com.pelmelin.nfc.usecases

import android.content.Context
import com.pelmelin.core.R
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.ICAONFCAccessKey
import com.pelmelin.core.configuration.NFCAccessKey
import com.pelmelin.core.flows.base.Flow
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfcjmrtd.MRTDReadRequest
import nl.galtatia.nfcjmrtd.MRTDReadRequestBuilder
import org.jmrtd.BACKey

/**
 * Builds the MRTDReadRequest for the flow's access key: the chip is opened with the key's BAC
 * data, the document metadata is looked up with the document code and issuing country of the
 * document info, and the CSCA certificates come from the raw key store.
 */
class CreateMrtdReadRequestUseCase(private val context: Context) {

    /**
     * Suspends until the builder's metadata lookup hands over the request. Throws
     * IllegalArgumentException for an access key kind it cannot open a chip with.
     */
    suspend fun execute(
        readIDSession: ReadIDSession,
        flow: Flow,
        nfcAccessKey: NFCAccessKey,
        documentInfo: DocumentInfo?,
    ): MRTDReadRequest {
        val key = nfcAccessKey as? ICAONFCAccessKey
            ?: throw IllegalArgumentException("Unsupported access key: ${nfcAccessKey::class.java.simpleName}")
        val builder = MRTDReadRequestBuilder(context)
            .withCSCAKeyStoreFromRawResource(R.raw.readid_certificates)
            .withICAOMRZData(
                documentInfo?.documentCode,
                documentInfo?.issuingCountry,
                key.dateOfBirth,
                key.dateOfExpiry,
            )
        return suspendCoroutine { cont ->
            builder.build(
                readIDSession,
                BACKey(key.documentNumber, key.dateOfBirth, key.dateOfExpiry),
                object : MRTDReadRequestBuilder.ResultCallback {
                    override fun onResult(request: MRTDReadRequest) = cont.resume(request)
                },
            )
        }
    }
}
