/*
 * Collects diagnostics from an NFC document read and passes them to a RemoteLogger, and writes
 * some results (chip types, the chip-read flag, find and read times) back onto the ReadIDSession.
 * The public methods follow the phases of a read. logReadAttempt and logDeviceInfo cover the start
 * and logTagInfo covers tag discovery. Access control, LDS buffering and verification each hand
 * over an ExtendedReaderStatus, which logReaderPhase turns into APDU counters and per-status-word
 * counts. logReadResult or logReadFailure closes the read by recording timings and, for sessions
 * that are not Committable, document metadata looked up in a local database. The logger's initChip
 * object is shared: logTagInfo and logReadTimes each set their own fields on it and then log it
 * again.
 */
package nl.galtatia.nfcjmrtd

import android.content.Context
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.BatteryManager
import android.os.PowerManager
import android.util.Log

import java.io.IOException
import java.security.GeneralSecurityException
import java.util.Locale
import java.util.logging.Level

import nl.galtatia.docmetadata.AccessControlLimitationType
import nl.galtatia.docmetadata.ReadLocationInfo
import nl.galtatia.docmetadata.SupportType
import nl.galtatia.euedl.lds.DG12File
import nl.galtatia.euedl.lds.DrivingLicenseFile
import nl.galtatia.iddoc.connector.api.Committable
import nl.galtatia.logging.ImageType
import nl.galtatia.logging.NFCReaderPhase
import nl.galtatia.logging.android.RemoteLogger
import nl.galtatia.mrtd.ExtendedReaderStatus
import nl.galtatia.mrtd.ReaderConfig
import nl.galtatia.mrtd.ReaderStatus
import nl.galtatia.mrtd.model.AccessControlLimitation
import nl.galtatia.mrtd.model.AccessControlStatus
import nl.galtatia.mrtd.model.ChipType
import nl.galtatia.mrtd.model.DeviceInfo
import nl.galtatia.mrtd.model.DocumentContent
import nl.galtatia.mrtd.model.DocumentMetadata
import nl.galtatia.mrtd.model.EDLDocumentContent
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.Lib
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.NFC
import nl.galtatia.mrtd.model.NFCChipSupport
import nl.galtatia.mrtd.model.NFCReadLocation
import nl.galtatia.mrtd.model.OCRSession
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.ReadIDSessionInternalStateProxy
import nl.galtatia.mrtd.model.VIZImage
import nl.galtatia.mrtd.model.VIZImages
import nl.galtatia.mrtd.model.VerificationStatus

import nl.galtatia.nfclocation.DocumentRecord
import nl.galtatia.nfcjmrtd.utils.ElapsedClock
import nl.galtatia.nfcjmrtd.utils.ElapsedClock.Timestamp
import nl.galtatia.nfcjmrtd.utils.SessionStateStore

import org.jmrtd.lds.DataGroup
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.icao.COMFile
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG1File

/**
 * Every method writes to the one remoteLogger and, where noted, mutates the injected readIDSession
 * in place, so one instance belongs to one session.
 */
class ReadSessionLogger(
    private val readIDSession: ReadIDSession,
    private val remoteLogger: RemoteLogger,
    private val metadataDBProvider: MetadataDBProvider,
    private val readRequestMapper: ReadRequestMapper
) {
    /**
     * Builds the default collaborators from an Android context, with a remote logger bound to the
     * same session.
     */
    constructor(context: Context, readIDSession: ReadIDSession) : this(
        readIDSession,
        RemoteLogger.create(context, readIDSession),
        MetadataDBProvider(context),
        ReadRequestMapper()
    )

    fun logWithLevel(level: Level, e: Throwable) {
        remoteLogger.log(level, e)
    }

    fun logAbnormalPattern() {
        remoteLogger.logNFCServiceAbnormalPatternDetected(true)
    }

    fun sendLog() {
        remoteLogger.send()
    }

    fun logReadAttempt(
        mrtdReadRequest: MRTDReadRequest,
        coreVersionName: String,
        versionName: String,
        maxTransceiveLength: Int?
    ) {
        // The request is mapped onto a fresh MRTDConfiguration; the session's existing Lib is
        // reused when present, so earlier fields on it survive.
        val mrtdConfiguration = readRequestMapper.toMrtdConfiguration(mrtdReadRequest, MRTDConfiguration())
        val lib = readIDSession.lib ?: Lib()
        lib.setCoreVersion(coreVersionName)
        lib.setNFCVersion(versionName)
        lib.setMRTDConfiguration(mrtdConfiguration)
        remoteLogger.log(lib)

        // Reached through the logger's current message with a ?. chain, so the flag is silently
        // not set when the message, its lib or its configuration is null.
        remoteLogger.getLogMessage()?.lib?.mrtdConfiguration?.allowResumeNFCReading =
            mrtdReadRequest.allowResumeNFCReading
        // Attempt time is wall-clock milliseconds, unlike the find and read durations, which come
        // from ElapsedClock.
        remoteLogger.logNFCAttempt(
            mrtdConfiguration.accessControlPriority,
            mrtdConfiguration.extendedLengthAPDUEnabled,
            System.currentTimeMillis(),
            maxTransceiveLength
        )
        remoteLogger.log(readRequestMapper.toAccessControlOption(mrtdReadRequest.accessControlOption))
        remoteLogger.log(readRequestMapper.toExtendedLengthAPDUPreference(mrtdReadRequest.extendedLengthAPDUPreference))
    }

    fun logDeviceInfo(dep: IsoDep?) {
        // Without an IsoDep handle nothing is logged and the session's DeviceInfo is left
        // untouched.
        if (dep == null) return

        val deviceInfo = readIDSession.deviceInfo ?: DeviceInfo()
        deviceInfo.setExtendedLengthApduSupported(dep.isExtendedLengthApduSupported)
        deviceInfo.maxTransceiveLength = dep.maxTransceiveLength
        remoteLogger.log(deviceInfo)
    }

    fun logBatteryStatus(context: Context) {
        // Returns without logging if either system service is missing or of an unexpected type;
        // the integer capacity is sent as a Float.
        val pm = context.getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return
        val bm = context.getSystemService(Context.BATTERY_SERVICE) as? BatteryManager ?: return
        val batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        remoteLogger.logNFCBatteryStatus(pm.isPowerSaveMode, batteryLevel.toFloat())
    }

    /**
     * Walks the cause chain from the outermost exception inward and flags an abnormal pattern at
     * most once, on the first message containing the phrase case-insensitively. The loop ends when
     * an exception has no cause.
     */
    fun logNfcServiceError(exception: Exception) {
        var error: Throwable = exception
        while (true) {
            val cause = error.cause
            val message = error.message
            if (message != null && message.contains("nfcservice has died", ignoreCase = true)) {
                logAbnormalPattern()
                break
            }
            error = cause ?: break
        }
    }

    fun logTagInfo(tag: Tag) {
        val techList = tag.techList
        // A null or empty tech list logs nothing and leaves the session chip unchanged.
        if (techList.isNullOrEmpty()) return

        val chipTypes = techList.map { tech ->
            if (tech.isNullOrEmpty()) {
                null
            } else {
                // Android tech names are fully qualified class names, so "android.nfc.tech.NfcA"
                // becomes "NfcA" and then ChipType.NfcA. Names with no matching constant become
                // Unknown, and null or empty entries are dropped. toSortedSet removes duplicates
                // and orders by enum declaration order.
                val simpleName = tech.substringAfterLast(".")
                try {
                    ChipType.valueOf(simpleName)
                } catch (_: IllegalArgumentException) {
                    ChipType.Unknown
                }
            }
        }.filterNotNull().toSortedSet()

        // The raw tech names are sorted with nulls first. NfcA and NfcB presence are read from the
        // parsed set, so they are only detected when the simple name matches the enum constant
        // exactly.
        remoteLogger.logNFCTagInfo(
            techList.toList().sortedWith(StringComparator()),
            chipTypes.contains(ChipType.NfcA),
            chipTypes.contains(ChipType.NfcB),
            SessionStateStore.getState(readIDSession)
        )

        remoteLogger.initChip.apply {
            setChipTypes(toLoggingChipTypes(chipTypes))
            remoteLogger.log(this)
        }

        // Creates the session chip if absent; later, logReadTimes updates the same object with the
        // read flags.
        readIDSession.chip = (readIDSession.chip ?: nl.galtatia.mrtd.model.Chip()).apply {
            setChipTypes(chipTypes)
        }
    }

    private fun toLoggingChipType(chipType: ChipType) = when (chipType) {
        ChipType.IsoDep -> nl.galtatia.logging.data.ChipType.ISO_DEP
        ChipType.NfcA -> nl.galtatia.logging.data.ChipType.NFC_A
        ChipType.NfcB -> nl.galtatia.logging.data.ChipType.NFC_B
        ChipType.NfcF -> nl.galtatia.logging.data.ChipType.NFC_F
        ChipType.NfcV -> nl.galtatia.logging.data.ChipType.NFC_V
        ChipType.Ndef -> nl.galtatia.logging.data.ChipType.NDEF
        ChipType.NdefFormatable -> nl.galtatia.logging.data.ChipType.NDEF_FORMATABLE
        ChipType.NfcBarcode -> nl.galtatia.logging.data.ChipType.NFC_BARCODE
        ChipType.MifareClassic -> nl.galtatia.logging.data.ChipType.MIFARE_CLASSIC
        ChipType.MifareUltralight -> nl.galtatia.logging.data.ChipType.MIFARE_ULTRA_LIGHT
        ChipType.Unknown -> nl.galtatia.logging.data.ChipType.UNKNOWN
        else -> nl.galtatia.logging.data.ChipType.UNKNOWN
    }

    fun logTagFound() {
        remoteLogger.logTagFound()
    }

    fun logAccessControlStatus(
        accessControlStatus: AccessControlStatus,
        extendedReaderStatus: ExtendedReaderStatus
    ) {
        remoteLogger.log(accessControlStatus)
        logReaderPhase(NFCReaderPhase.ACCESS_CONTROL, extendedReaderStatus)
    }

    fun logDataFiles(com: Any?, sod: Any?, sodFile: ByteArray?) {
        // Accepts either the ICAO or the driving-licence COM file; any other type, including null,
        // is skipped.
        when (com) {
            is COMFile -> remoteLogger.log(com)
            is nl.galtatia.euedl.lds.COMFile -> remoteLogger.log(com)
        }
        // The SOD is logged only when its raw bytes are present. If sod is not a SODFile, the
        // bytes are still logged with a null parsed file.
        if (sodFile != null) {
            remoteLogger.log(sod as? SODFile, *sodFile.copyOf())
        }
    }

    fun logLdsBuffering(
        readerConfig: ReaderConfig,
        dataGroups: Map<Int, Any?>,
        dataGroupBytes: Map<Int, ByteArray?>,
        extendedReaderStatus: ExtendedReaderStatus
    ) {
        // Order matters: the fallback flag is computed from the same status word counts that
        // logReaderPhase then logs per phase.
        val statusWordCounts = extendedReaderStatus.statusWordCounts
        remoteLogger.logNFCextendedLengthFallbackTriggered(
            needsExtendedLengthFallback(readerConfig, statusWordCounts)
        )
        logReaderPhase(NFCReaderPhase.LDS_BUFFERING, extendedReaderStatus)
        logDataGroups(dataGroups, dataGroupBytes)
    }

    fun logVerificationStatus(
        verificationStatus: VerificationStatus,
        extendedReaderStatus: ExtendedReaderStatus
    ) {
        remoteLogger.log(verificationStatus)
        logReaderPhase(NFCReaderPhase.VERIFICATION, extendedReaderStatus)
    }

    fun logReadFailure(
        mrtdReadRequest: MRTDReadRequest,
        readerStartTime: Timestamp,
        cardDetectedTime: Timestamp?
    ) {
        // A failure always records FAILED_FATAL, which makes chipRead false, so no read time is
        // logged; no reader phase is logged either.
        logReadTimes(mrtdReadRequest, ReaderStatus.FAILED_FATAL, readerStartTime, cardDetectedTime)
    }

    fun logReadResult(
        mrtdReadRequest: MRTDReadRequest,
        extendedReaderStatus: ExtendedReaderStatus,
        readerStartTime: Timestamp,
        cardDetectedTime: Timestamp?
    ) {
        val readerStatus = extendedReaderStatus.readerStatus
        logReadTimes(mrtdReadRequest, readerStatus, readerStartTime, cardDetectedTime)
        logReaderPhase(NFCReaderPhase.DOCUMENT, extendedReaderStatus)
        // TAG_LOST is checked on the reason code, so it is reported for any reader status carrying
        // that reason.
        if (extendedReaderStatus.readerStatus.reason == ReaderStatus.ReasonCode.TAG_LOST) {
            remoteLogger.logTagLost()
        }
        // Document metadata is looked up here only for sessions that do not implement Committable.
        if (readIDSession !is Committable) {
            logDocumentVersion(readIDSession.documentContent)
        }
    }

    private fun logReaderPhase(
        phase: NFCReaderPhase,
        extendedReaderStatus: ExtendedReaderStatus
    ) {
        remoteLogger.log(
            phase,
            extendedReaderStatus.apduEventCount,
            extendedReaderStatus.bytesReceived.toInt(),
            extendedReaderStatus.bytesSent.toInt(),
            extendedReaderStatus.duration.toInt(),
            extendedReaderStatus.maxCommandAPDUSize,
            extendedReaderStatus.maxResponseAPDUSize,
            extendedReaderStatus.readerStatus.toString()
        )

        // Each entry is logged separately under the current phase. The mask keeps the low 16 bits,
        // so a sign-extended 0xFFFF9000 is sent as 0x9000.
        for (entry in extendedReaderStatus.statusWordCounts) {
            remoteLogger.logNFCCommunicationStatusCode(
                phase,
                entry.statusWord.toInt() and 0xffff,
                entry.count
            )
        }
    }

    private fun logDocumentVersion(documentContent: DocumentContent?) {

        if (documentContent == null) return

        try {
            val metadataDB = metadataDBProvider.openMetadataDB()
            val dateOfBirth = documentContent.getDateOfBirth()
            val dateOfExpiry = documentContent.getDateOfExpiry()
            val issuingCountry = documentContent.getIssuingCountry()

            // ICAO documents are keyed by document code, country and the holder's dates. Driving
            // licences use the fixed code "D1", the country and a version number derived from the
            // SAI string.
            val version = when (documentContent) {
                is ICAODocumentContent -> metadataDB.getDocumentVersion(
                    documentContent.getDocumentCode(),
                    issuingCountry,
                    dateOfBirth,
                    dateOfExpiry
                )

                is EDLDocumentContent -> metadataDB.getDocumentVersion(
                    "D1",
                    issuingCountry,
                    getDocumentVersionCode(documentContent)
                )

                else -> {
                    // Unknown content types return before anything is logged, so no metadata
                    // source or timestamp is sent for them.
                    Log.w(TAG, "Unsupported DocumentContent: ${documentContent.javaClass.simpleName}")
                    return
                }
            }

            logDocumentMetadata(
                DocumentRecord(
                    DocumentMetadata.Source.CLIENT,
                    metadataDB.getCreationTimeStamp(),
                    version
                )
            )
        } catch (e: GeneralSecurityException) {
            // The specific catches come before Exception, so decryption and I/O failures get their
            // own messages. Each failure goes to both Logcat and the remote log, and none of them
            // propagates to the caller.
            Log.w(TAG, "Could not decrypt metadata DB", e)
            remoteLogger.log(Level.WARNING, "Could not decrypt metadata DB", e)
        } catch (e: IOException) {
            Log.w(TAG, "Could not open metadata DB", e)
            remoteLogger.log(Level.WARNING, "Could not open metadata DB", e)
        } catch (e: Exception) {
            Log.w(TAG, "Unexpected exception while trying to log document-version", e)
            remoteLogger.log(Level.WARNING, "Unexpected exception while trying to log document-version", e)
        }
    }

    private fun getDocumentVersionCode(edlDocumentContent: EDLDocumentContent): Int {
        // A missing SAI string yields version 1.
        if (edlDocumentContent.getSAIString() == null) return 1
        // Matching is on the upper-cased prefix: "d1nld2x" becomes "D1NLD2X" and returns 2,
        // "1NLD1…" returns 1, and anything else, such as "NLD3", falls back to 1.
        val saiStringUpperCase = edlDocumentContent.getSAIString()?.uppercase(Locale.getDefault())
        return if (saiStringUpperCase?.startsWith("NLD1") == true ||
            saiStringUpperCase?.startsWith("1NLD1") == true ||
            saiStringUpperCase?.startsWith("D1NLD1") == true
        ) {
            1
        } else if (saiStringUpperCase?.startsWith("NLD2") == true ||
            saiStringUpperCase?.startsWith("1NLD2") == true ||
            saiStringUpperCase?.startsWith("D1NLD2") == true
        ) {
            2
        } else {
            1
        }
    }

    /**
     * Source and creation timestamp are always logged; chip support, read location, access
     * limitation and fallback support only when the record carries a version.
     */
    fun logDocumentMetadata(documentMetadataResult: DocumentRecord) {
        remoteLogger.logDocumentMetaDataSource(documentMetadataResult.source)
        remoteLogger.logDocumentMetaDataCreationTimestamp(documentMetadataResult.timestamp)
        val version = documentMetadataResult.version ?: return
        remoteLogger.log(toNfcChipSupport(version.getChipSupport()))
        remoteLogger.log(toNfcReadLocation(version.getReadLocation()))
        // The Android-specific access control limitation takes precedence, and the general one is
        // used only when it is null.
        remoteLogger.log(
            toAccessControlLimitation(
                version.getAccessControlLimitationAndroid()
                    ?: version.getAccessControlLimitation()
            )
        )
        remoteLogger.logextendedLengthAPDUFallbackSupport(
            version.isExtendedLengthAPDUFallbackSupported()
        )
    }

    private fun logReadTimes(
        mrtdReadRequest: MRTDReadRequest,
        readerStatus: ReaderStatus,
        readerStartTime: Timestamp,
        cardDetectedTime: Timestamp?
    ) {
        // Only READING and FAILED_CAN_CONTINUE count as a chip read. extendedLengthAPDUSupported
        // is therefore either true or null, never false.
        val chipRead = readerStatus == ReaderStatus.READING || readerStatus == ReaderStatus.FAILED_CAN_CONTINUE
        val extendedLengthAPDUSupported = if (chipRead && mrtdReadRequest.isExtendedLengthAPDUEnabled) true else null

        // Without a detection time no durations are logged and session.nfc is not touched. With a
        // start of 1000, detection at 1800 and now at 4300, findTime is 800 and readTime is 2500,
        // in ElapsedClock units.
        cardDetectedTime?.let {
            val findTime = it.elapsedSince(readerStartTime)
            val readTime = ElapsedClock.now().elapsedSince(it)
            remoteLogger.logNFCFindTime(findTime)
            if (chipRead) {
                remoteLogger.logNFCReadTime(readTime)
            }
            val nfc = readIDSession.nfc ?: NFC()
            nfc.setFindTime(findTime)
            if (chipRead) {
                nfc.setReadTime(readTime)
            }
            readIDSession.nfc = nfc
        }

        // Updates the same initChip that logTagInfo filled with chip types, then logs it again
        // with the read flags added.
        remoteLogger.initChip.apply {
            setChipRead(chipRead)
            setExtendedLengthAPDUSupported(extendedLengthAPDUSupported)
            remoteLogger.log(this)
        }

        readIDSession.chip = (readIDSession.chip ?: nl.galtatia.mrtd.model.Chip()).apply {
            setChipRead(chipRead)
            setExtendedLengthAPDUSupported(extendedLengthAPDUSupported)
        }
    }

    /**
     * Null maps to null without a warning; any other unmapped constant is logged to Logcat and
     * becomes null.
     */
    private fun toNfcChipSupport(supportType: SupportType?): NFCChipSupport? =
        when (supportType) {
            SupportType.NO_CHIP -> NFCChipSupport.NO_NFC_CHIP
            SupportType.SUPPORTED -> NFCChipSupport.SUPPORTED
            SupportType.UNKNOWN -> NFCChipSupport.UNKNOWN
            SupportType.UNSUPPORTED -> NFCChipSupport.UNSUPPORTED
            null -> null
            else -> {
                Log.w(TAG, "Unsupported support type $supportType")
                null
            }
        }

    /**
     * Read locations without a counterpart in NFCReadLocation are warned about and dropped, as
     * with the other mappers.
     */
    private fun toNfcReadLocation(readLocationInfo: ReadLocationInfo?): NFCReadLocation? =
        when (readLocationInfo) {
            ReadLocationInfo.DL_MIDDLE -> NFCReadLocation.DL_MIDDLE
            ReadLocationInfo.ID_MIDDLE -> NFCReadLocation.ID_MIDDLE
            ReadLocationInfo.PASSPORT_FRONT_LOW -> NFCReadLocation.PASSPORT_FRONT_LOW
            ReadLocationInfo.PASSPORT_FRONT_MIDDLE -> NFCReadLocation.PASSPORT_FRONT_MIDDLE
            ReadLocationInfo.PASSPORT_INNER_BACK_MIDDLE ->
                NFCReadLocation.PASSPORT_INNER_BACK_MIDDLE
            null -> null
            else -> {
                Log.w(TAG, "Unsupported read location info $readLocationInfo")
                null
            }
        }

    /**
     * Same null and unmapped handling as the two mappers above.
     */
    private fun toAccessControlLimitation(
        accessControlLimitationType: AccessControlLimitationType?
    ): AccessControlLimitation? =
        when (accessControlLimitationType) {
            AccessControlLimitationType.NO_BAC -> AccessControlLimitation.NO_BAC
            AccessControlLimitationType.NO_PACE -> AccessControlLimitation.NO_PACE
            AccessControlLimitationType.NONE -> AccessControlLimitation.NONE
            AccessControlLimitationType.UNKNOWN -> AccessControlLimitation.UNKNOWN
            null -> null
            else -> {
                Log.w(TAG, "Unsupported access control limitation type $accessControlLimitationType")
                null
            }
        }

    // True when a status word with the 0x6700 bits set was followed by 0x9000
    // while the reader was configured for buffer blocks larger than 256 bytes.
    private fun needsExtendedLengthFallback(
        readerConfig: ReaderConfig,
        statusWordCounts: List<ExtendedReaderStatus.StatusWordCountEntry>
    ): Boolean {
        // Only order within the list counts: a 0x9000 entry sets the flag only if a marker entry
        // came earlier. The bit test also matches words such as 0x6F00 or 0xE700, because 0x6F00
        // and 0x6700 gives 0x6700, whereas 0x6A82 gives 0x6200 and does not match.
        var seenFallbackMarker = false
        var sawFallback = false
        for (entry in statusWordCounts) {
            val statusWord = entry.statusWord.toInt() and 0xffff
            if (statusWord and 0x6700 == 0x6700) {
                seenFallbackMarker = true
            }
            if (statusWord == 0x9000 && seenFallbackMarker) {
                sawFallback = true
            }
        }
        return readerConfig.getMaxBufferBlockSize() > 256 && sawFallback
    }

    private fun logDataGroups(
        dataGroups: Map<Int, Any?>,
        dataGroupBytes: Map<Int, ByteArray?>
    ) {
        // The branch order matters: DG1File and DG11File are JMRTD DataGroup subclasses, so they
        // must stay above the generic DataGroup branch to get their specialised logging.
        for ((key, value) in dataGroups) {
            val bytes = dataGroupBytes[key]
            when (value) {
                is DG1File -> logDG1(
                    value,
                    readIDSession.ocrSession,
                    readIDSession.vizImages
                )

                is DG11File -> remoteLogger.log(
                    value,
                    dataGroups[1] as DG1File?
                )

                is DG12File -> remoteLogger.log(
                    value,
                    readIDSession.ocrSession?.mrz
                )

                is DataGroup -> if (bytes != null) {
                    remoteLogger.log(value, *bytes.copyOf())
                }

                is DrivingLicenseFile -> if (bytes != null) {
                    remoteLogger.log(value, *bytes.copyOf())
                }

                else -> Log.w(TAG, "Could not log DG$key")
            }
        }
    }

    /**
     * DG1 is logged once against the OCR MRZ and then once per ImageType. Image types without a
     * VIZ image or scores are still logged, with nulls.
     */
    private fun logDG1(dg1File: DG1File, ocrSession: OCRSession?, vizImages: VIZImages?) {
        remoteLogger.log(dg1File, ocrSession?.mrz)
        for (imageType in ImageType.values()) {
            remoteLogger.log(
                dg1File,
                imageType,
                getVizImageMrz(vizImages, imageType),
                getVizScores(imageType)
            )
        }
    }

    /**
     * Scores come from the session's internal state; a missing entry or a value of another type
     * yields null through as?.
     */
    private fun getVizScores(imageType: ImageType): Array<FloatArray>? {
        return when (imageType) {
            ImageType.FRONT -> {
                ReadIDSessionInternalStateProxy.getInternalState(readIDSession, VIZ_SCORES_FRONT) as? Array<FloatArray>
            }

            ImageType.BACK -> {
                ReadIDSessionInternalStateProxy.getInternalState(readIDSession, VIZ_SCORES_BACK) as? Array<FloatArray>
            }

            ImageType.CUSTOM -> {
                ReadIDSessionInternalStateProxy.getInternalState(readIDSession, VIZ_SCORES_CUSTOM) as? Array<FloatArray>
            }

            else -> null
        }
    }

    /**
     * Null vizImages returns null without a warning; an unhandled image type logs a warning and
     * also returns null.
     */
    private fun getVizImageMrz(vizImages: VIZImages?, imageType: ImageType): String? {
        var result: String? = null
        if (vizImages != null) {
            when (imageType) {
                ImageType.FRONT -> result = getMrzFromVizImage(vizImages.frontVizImage)

                ImageType.BACK -> result = getMrzFromVizImage(vizImages.backVizImage)

                ImageType.CUSTOM -> result = getMrzFromVizImage(vizImages.customVizImage)

                else -> Log.w(TAG, "Unsupported image type $imageType")
            }
        }
        return result
    }

    private fun getMrzFromVizImage(vizImage: VIZImage?): String? =
        vizImage?.vizocrSession?.mrz

    private fun toLoggingChipTypes(chipTypes: Set<ChipType>): Array<nl.galtatia.logging.data.ChipType> =
        chipTypes.map { toLoggingChipType(it) }.toTypedArray()

    /**
     * compareValues orders null before any string and compares the rest naturally.
     */
    private class StringComparator : Comparator<String?> {
        override fun compare(s1: String?, s2: String?): Int = compareValues(s1, s2)
    }

    private companion object {
        /**
         * Tag used only for local Logcat output; the three keys below are the names under which
         * VIZ scores are read from the session's internal state.
         */
        private const val TAG = "MRTDAnalyticsLogger"
        private const val VIZ_SCORES_FRONT = "viz_scores_front"
        private const val VIZ_SCORES_BACK = "viz_scores_back"
        private const val VIZ_SCORES_CUSTOM = "viz_scores_custom"
    }
}
