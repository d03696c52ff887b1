package com.pelmelin.core.utils

import android.os.Build
import com.pelmelin.core.configuration.DocumentInfo
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.results.DocumentNFCLocation
import com.pelmelin.core.results.NFCChipSupport
import nl.galtatia.nfclocation.DocNFCLocation
import nl.galtatia.nfclocation.NFCLocationManager

/**
 * Chip support and chip locations through the chip-location library, with the library's document
 * locations turned into the ones the animations show. An EU driving licence is looked up by its
 * EDL version, every other document by its dates.
 */
object ChipUtils {

    interface ResultCallback {
        fun onResult(result: NFCChipSupport)
    }

    interface DeviceNFCLocationResultCallback {
        fun onResult(result: DeviceNFCLocation)
    }

    interface DocumentNFCLocationResultCallback {
        fun onResult(result: DocumentNFCLocation)
    }

    fun getDeviceNFCLocation(manager: NFCLocationManager, callback: DeviceNFCLocationResultCallback) {
        manager.getDeviceNFCLocation(Build.MANUFACTURER, Build.MODEL, object : NFCLocationManager.ResultCallback<DeviceNFCLocation> {
            override fun onResult(value: DeviceNFCLocation) = callback.onResult(value)
        })
    }

    fun getChipSupport(manager: NFCLocationManager, info: DocumentInfo?, callback: ResultCallback) {
        val result = object : NFCLocationManager.ResultCallback<NFCChipSupport> {
            override fun onResult(value: NFCChipSupport) = callback.onResult(value)
        }
        if (info?.eDLVersion != null) {
            manager.getDocNFCChipSupport(info.documentCode, info.issuingCountry, info.eDLVersion, result)
        } else {
            manager.getDocNFCChipSupport(info?.documentCode, info?.issuingCountry, info?.dateOfBirth, info?.dateOfExpiry, result)
        }
    }

    fun getDocumentNFCLocation(
        manager: NFCLocationManager,
        info: DocumentInfo?,
        documentType: InternalDocumentType,
        callback: DocumentNFCLocationResultCallback
    ) {
        val result = object : NFCLocationManager.ResultCallback<DocNFCLocation> {
            override fun onResult(value: DocNFCLocation) = callback.onResult(toDocumentNFCLocation(value, documentType))
        }
        if (info?.eDLVersion != null) {
            manager.getDocNFCLocation(info.documentCode, info.issuingCountry, info.eDLVersion, result)
        } else {
            manager.getDocNFCLocation(info?.documentCode, info?.issuingCountry, info?.dateOfBirth, info?.dateOfExpiry, result)
        }
    }

    /**
     * The library knows one ID card location; a TD2 card has its chip low in the middle, a TD1
     * card top right. Without document info the library's default, the passport front, is kept
     * unless the document is known to be another kind.
     */
    fun toDocumentNFCLocation(location: DocNFCLocation, documentType: InternalDocumentType): DocumentNFCLocation =
        when (location) {
            DocNFCLocation.PASSPORT_FRONT_LOW -> DocumentNFCLocation.PASSPORT_FRONT_LOW
            DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE -> DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE
            DocNFCLocation.EDL -> DocumentNFCLocation.MRZ_LINE_BOTTOM_EU
            DocNFCLocation.ID_CARD ->
                if (documentType == InternalDocumentType.IDENTITY_CARD_TD2) DocumentNFCLocation.ID_CARD_BACK_BOTTOM_CENTRAL
                else DocumentNFCLocation.ID_CARD_BACK_TOP_RIGHT
            DocNFCLocation.PASSPORT_FRONT_MIDDLE -> when (documentType) {
                InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.CNIS -> DocumentNFCLocation.ID_CARD_BACK_TOP_RIGHT
                InternalDocumentType.IDENTITY_CARD_TD2 -> DocumentNFCLocation.ID_CARD_BACK_BOTTOM_CENTRAL
                InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE -> DocumentNFCLocation.MRZ_LINE_BOTTOM_EU
                InternalDocumentType.PASSPORT -> DocumentNFCLocation.PASSPORT_FRONT_BOTTOM_LEFT
            }
        }
}
