package com.pelmelin.nfc.utils

import com.pelmelin.core.repositories.ReadIDDataRepository
import com.pelmelin.nfc.results.NFCResult
import com.pelmelin.nfc.usecases.ReadIdImageLoader
import kotlinx.coroutines.CancellationException
import nl.galtatia.mrtd.model.DocumentContent
import nl.galtatia.mrtd.model.ReadIDSession

object ReadIDSessionUtils {
    /** What the session read from the document; null before a read or when the server filtered it. */
    fun getSessionInfo(readIDDataRepository: ReadIDDataRepository): DocumentContent? =
        readIDDataRepository.readIDSession?.documentContent

    /** True once the images were retrieved and stored with the session as the NFC result. */
    fun hasImages(readIDDataRepository: ReadIDDataRepository): Boolean = nfcResult(readIDDataRepository) != null

    fun nfcResult(readIDDataRepository: ReadIDDataRepository): NFCResult? =
        readIDDataRepository.getResult(NFCResult::class.java)

    /**
     * Loads the session's face and signature images and stores them with the session as the NFC
     * result. A failed image load still stores the session, without images.
     */
    suspend fun storeNfcResult(
        readIDDataRepository: ReadIDDataRepository,
        session: ReadIDSession?,
        imageLoader: ReadIdImageLoader,
    ): NFCResult {
        val images = try {
            imageLoader.loadImages(session)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        }
        return NFCResult(session, images?.first, images?.second).also { readIDDataRepository.setResult(it) }
    }
}
