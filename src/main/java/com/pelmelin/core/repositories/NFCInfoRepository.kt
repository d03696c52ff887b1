/*
 * Wraps the callback-based ChipUtils lookups as suspend functions. Each call builds a fresh
 * NFCLocationManager for the session and hands the coroutine's continuation to a callback object.
 * Only the device antenna location is cached, in one slot tied to a session object. A different
 * session therefore replaces that slot, and preloadDeviceNFCLocation only fills it.
 */
package com.pelmelin.core.repositories

import android.content.Context
import com.pelmelin.core.ReadIDData
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.results.DocumentNFCLocation
import com.pelmelin.core.results.NFCChipSupport
import com.pelmelin.core.utils.ChipUtils
import kotlin.coroutines.suspendCoroutine
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.nfclocation.NFCLocationManager

/**
 * Chip support and chip locations for a session, looked up through [NFCLocationManager]. The
 * device's antenna location is kept per session once looked up, so a preload spares the wait on
 * the NFC screen.
 */
class NFCInfoRepository(private val context: Context) {

    /**
     * Holds one session's result at a time; the session is compared by identity, so a distinct but
     * equal session object is not a hit.
     */
    private var deviceNFCLocation: Pair<ReadIDSession, DeviceNFCLocation>? = null

    private fun manager(session: ReadIDSession) = NFCLocationManager(context, session)

    private fun lookupDeviceNFCLocation(session: ReadIDSession, callback: ChipUtils.DeviceNFCLocationResultCallback) {
        // On a hit the callback runs at once, within this call, and no manager is built.
        deviceNFCLocation?.takeIf { it.first === session }?.let {
            callback.onResult(it.second)
            return
        }
        // Two lookups started before the first result arrives both query the manager, and the
        // later result overwrites the slot.
        ChipUtils.getDeviceNFCLocation(manager(session), object : ChipUtils.DeviceNFCLocationResultCallback {
            override fun onResult(result: DeviceNFCLocation) {
                // The slot is filled before the callback runs, so a lookup made from inside the
                // callback already hits it.
                deviceNFCLocation = session to result
                callback.onResult(result)
            }
        })
    }

    fun preloadDeviceNFCLocation(session: ReadIDSession) {
        lookupDeviceNFCLocation(session, object : ChipUtils.DeviceNFCLocationResultCallback {
            override fun onResult(result: DeviceNFCLocation) = Unit
        })
    }

    suspend fun getDeviceNFCLocation(session: ReadIDSession): DeviceNFCLocation =
        suspendCoroutine { lookupDeviceNFCLocation(session, DeviceNfcLocationCallback(it)) }

    suspend fun getDocumentNFCLocation(session: ReadIDSession, documentInfo: DocumentInfo?): DocumentNFCLocation =
        suspendCoroutine {
            // The internal document type is read from ReadIDData when the call is made, not when
            // the session was created.
            ChipUtils.getDocumentNFCLocation(
                manager(session), documentInfo, ReadIDData.getInternalDocumentType(), DocumentNfcLocationCallback(it)
            )
        }

    suspend fun getChipSupport(session: ReadIDSession, documentInfo: DocumentInfo?): NFCChipSupport =
        suspendCoroutine { ChipUtils.getChipSupport(manager(session), documentInfo, ChipSupportResultCallback(it)) }
}
