/*
 * Turns a ReadIDSession and its nested model parts into org.json objects by hand, with one
 * converter function per model type and no reflection-based library. The entry point
 * readIDSessionToJson walks the session's top-level fields and calls the matching converter for
 * each one. Every converter returns null for a null input, and some also return null for input
 * that would produce nothing. Parent converters pass that result straight to a JsonUtils put
 * helper, so they never test for absence themselves. SerializationOptions only travels down the
 * OCR and VIZ image branches, where it can drop MRZ and QR text, and ConnectorConfiguration only
 * reaches the MRTD configuration, where its client server settings are merged in. The object keeps
 * no state of its own, so no call depends on an earlier one.
 */
package nl.galtatia.iddoc.connector.model

import android.util.Log
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import nl.galtatia.mrtd.model.API
import nl.galtatia.mrtd.model.App
import nl.galtatia.mrtd.model.Chip
import nl.galtatia.mrtd.model.DeviceInfo
import nl.galtatia.mrtd.model.Dimension
import nl.galtatia.mrtd.model.DocumentMetadata
import nl.galtatia.mrtd.model.ExceptionLogItem
import nl.galtatia.mrtd.model.Feature
import nl.galtatia.mrtd.model.Features
import nl.galtatia.mrtd.model.Lib
import nl.galtatia.mrtd.model.MRTDConfiguration
import nl.galtatia.mrtd.model.MRTDConfigurationPreferences
import nl.galtatia.mrtd.model.NFC
import nl.galtatia.mrtd.model.NFCAttempt
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCount
import nl.galtatia.mrtd.model.NFCCommunicationStatusCodeCounts
import nl.galtatia.mrtd.model.NFCPerformanceMetric
import nl.galtatia.mrtd.model.NFCPerformanceMetrics
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.model.OCRConfiguration
import nl.galtatia.mrtd.model.OCRSession
import nl.galtatia.mrtd.model.QualityCriteria
import nl.galtatia.mrtd.model.QualityCriterion
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.model.Rect
import nl.galtatia.mrtd.model.VIZ
import nl.galtatia.mrtd.model.VIZCapture
import nl.galtatia.mrtd.model.VIZCaptureRequest
import nl.galtatia.mrtd.model.VIZCaptureResult
import nl.galtatia.mrtd.model.VIZImage
import nl.galtatia.mrtd.model.VIZImages
import nl.galtatia.mrtd.model.VIZOCRSession
import nl.galtatia.mrtd.model.VIZQRCodeSession
import nl.galtatia.mrtd.model.api.APICall
import nl.galtatia.mrtd.model.api.Metadata
import org.json.JSONArray
import org.json.JSONObject

/**
 * A Serializer that serializes (JSONifies) a [ReadIDSession].
 *
 *
 * NOTE: This serializer does not use any JSON serialization library, like Jackson or GSON;
 * the serialization code is written specifically for the classes in the [ReadIDSession].
 */
internal object ReadIDSessionSerializer {

    /**
     * Builds one object per NFC attempt, in list order. A null list gives null, but an empty list
     * gives an empty JSONArray, unlike exceptionLogItemsToJson. nfcToJson hands the result to
     * putNonEmptyArray. The three fields are written with JSONObject.put directly rather than
     * through JsonUtils.
     */
    private fun attemptsToJson(attempts: List<NFCAttempt>?): JSONArray? {
        if (attempts == null) {
            return null
        }
        val jsonAttempts = JSONArray()
        for (attempt in attempts) {
            val nfcAttemptObject = JSONObject()
            // The access control priority is stored as its toString() text, not through enumName.
            nfcAttemptObject.put("accessControlPriority", attempt.accessControlPriority.toString())
            nfcAttemptObject.put("extendedLengthEnabled", attempt.extendedLengthEnabled)
            nfcAttemptObject.put("timestamp", attempt.timestamp)
            jsonAttempts.put(nfcAttemptObject)
        }
        return jsonAttempts
    }

    /**
     * Collects the NFC reading statistics of the session. The nested parts come from
     * performanceMetricsToJson, statusCodeCountsToJson and attemptsToJson. Their null results are
     * passed on to JsonUtils helpers, which decide whether the key appears, so a missing part
     * needs no check here.
     */
    fun nfcToJson(nfc: NFC?): JSONObject? {
        if (nfc == null) {
            return null
        }
        val nfcObject = JSONObject()
        JsonUtils.putLong(nfcObject, "findTime", nfc.findTime)
        JsonUtils.putNonEmptyObject(nfcObject, "nfcPerformanceMetrics", performanceMetricsToJson(nfc.nfcPerformanceMetrics))
        // The type A and B flags are read through getter calls, and their keys keep the upper-case
        // NFC prefix.
        JsonUtils.putBoolean(nfcObject, "NFCTypeA", nfc.getNFCTypeA())
        JsonUtils.putBoolean(nfcObject, "NFCTypeB", nfc.getNFCTypeB())
        JsonUtils.putLong(nfcObject, "readTime", nfc.readTime)
        // Both timestamp lists go through JsonUtils.toJsonArray and the non-empty variant.
        // tagTechnology below uses plain putArray instead.
        JsonUtils.putNonEmptyArray(nfcObject, "tagLostTimestamps", JsonUtils.toJsonArray(nfc.tagLostTimestamps))
        JsonUtils.putNonEmptyArray(nfcObject, "tagFoundTimestamps", JsonUtils.toJsonArray(nfc.tagFoundTimestamps))
        JsonUtils.putArray(nfcObject, "tagTechnology", JsonUtils.toJsonArray(nfc.tagTechnology))
        JsonUtils.putBoolean(nfcObject, "extendedLengthFallBackTriggered", nfc.isExtendedLengthFallbackTriggered)
        JsonUtils.putNonEmptyObject(nfcObject, "nfcCommunicationStatusCodeCounts", statusCodeCountsToJson(nfc.nfcCommunicationStatusCodeCounts))
        JsonUtils.putNonEmptyArray(nfcObject, "attempts", attemptsToJson(nfc.attempts))
        return nfcObject
    }

    /**
     * The four phases (access control, document, LDS buffering, verification) share the same
     * metric shape. Each one is converted by performanceMetricToJson, and a null phase passes null
     * for its key.
     */
    fun performanceMetricsToJson(nfcPerformanceMetrics: NFCPerformanceMetrics?): JSONObject? {
        if (nfcPerformanceMetrics == null) {
            return null
        }
        val nfcPerformanceMetricsObject = JSONObject()
        JsonUtils.putObject(nfcPerformanceMetricsObject, "accessControl", performanceMetricToJson(nfcPerformanceMetrics.accessControl))
        JsonUtils.putObject(nfcPerformanceMetricsObject, "document", performanceMetricToJson(nfcPerformanceMetrics.document))
        JsonUtils.putObject(nfcPerformanceMetricsObject, "ldsBuffering", performanceMetricToJson(nfcPerformanceMetrics.ldsBuffering))
        JsonUtils.putObject(nfcPerformanceMetricsObject, "verification", performanceMetricToJson(nfcPerformanceMetrics.verification))
        return nfcPerformanceMetricsObject
    }

    /**
     * Writes the counters of one phase: APDU event count, bytes in each direction, duration and
     * the largest command and response APDU sizes, all as ints. The reader status is written
     * through putStringValue.
     */
    fun performanceMetricToJson(nfcperformanceMetric: NFCPerformanceMetric?): JSONObject? {
        if (nfcperformanceMetric == null) {
            return null
        }
        val nfcPerformanceMetricObject = JSONObject()
        JsonUtils.putInt(nfcPerformanceMetricObject, "apduEventCount", nfcperformanceMetric.apduEventCount)
        JsonUtils.putInt(nfcPerformanceMetricObject, "bytesReceived", nfcperformanceMetric.bytesReceived)
        JsonUtils.putInt(nfcPerformanceMetricObject, "bytesSent", nfcperformanceMetric.bytesSent)
        JsonUtils.putInt(nfcPerformanceMetricObject, "duration", nfcperformanceMetric.duration)
        JsonUtils.putInt(nfcPerformanceMetricObject, "maxCommandAPDUSize", nfcperformanceMetric.maxCommandAPDUSize)
        JsonUtils.putInt(nfcPerformanceMetricObject, "maxResponseAPDUSize", nfcperformanceMetric.maxResponseAPDUSize)
        JsonUtils.putStringValue(nfcPerformanceMetricObject, "readerStatus", nfcperformanceMetric.readerStatus)
        return nfcPerformanceMetricObject
    }

    /**
     * Returns null when the holder is null or when all four phase arrays come back empty, so a
     * holder without counts adds nothing to the NFC object. Each phase is converted first, and the
     * emptiness test runs on the converted arrays. For example, if only ldsBuffering holds a
     * count, only that phase carries an array, and the other three reach putNonEmptyArray as null.
     */
    fun statusCodeCountsToJson(nfcCommunicationStatusCodeCounts: NFCCommunicationStatusCodeCounts?): JSONObject? {
        if (nfcCommunicationStatusCodeCounts == null) {
            return null
        }
        val accessControl = statusCodeCountsToJsonArray(nfcCommunicationStatusCodeCounts.getAccessControl())
        val ldsBuffering = statusCodeCountsToJsonArray(nfcCommunicationStatusCodeCounts.getLdsBuffering())
        val verification = statusCodeCountsToJsonArray(nfcCommunicationStatusCodeCounts.getVerification())
        val document = statusCodeCountsToJsonArray(nfcCommunicationStatusCodeCounts.getDocument())
        // The early return needs all four tests to hold. One non-empty phase is enough for the
        // object to be built.
        if (JsonUtils.isEmptyArray(accessControl) && JsonUtils.isEmptyArray(ldsBuffering)
                && JsonUtils.isEmptyArray(verification) && JsonUtils.isEmptyArray(document)) {
            return null
        }
        val nfcCommunicationStatusCodeCountsObject = JSONObject()
        JsonUtils.putNonEmptyArray(nfcCommunicationStatusCodeCountsObject, "accessControl", accessControl)
        JsonUtils.putNonEmptyArray(nfcCommunicationStatusCodeCountsObject, "ldsBuffering", ldsBuffering)
        JsonUtils.putNonEmptyArray(nfcCommunicationStatusCodeCountsObject, "verification", verification)
        JsonUtils.putNonEmptyArray(nfcCommunicationStatusCodeCountsObject, "document", document)
        return nfcCommunicationStatusCodeCountsObject
    }

    /**
     * Never returns an empty array. Null or empty input gives null, and so does input whose
     * converted items are all rejected by the emptiness check. Kept items follow the collection's
     * iteration order.
     */
    fun statusCodeCountsToJsonArray(nfcCommunicationStatusCodeCounts: Collection<NFCCommunicationStatusCodeCount>?): JSONArray? {
        if (nfcCommunicationStatusCodeCounts != null && !nfcCommunicationStatusCodeCounts.isEmpty()) {
            val jsonArray = JSONArray()
            for (statusCodeCount in nfcCommunicationStatusCodeCounts) {
                val statusCodeCountObject = statusCodeCountToJson(statusCodeCount)
                // Each converted item is checked with JsonUtils.isEmptyObject before it is added,
                // so items judged empty never reach the array.
                if (!JsonUtils.isEmptyObject(statusCodeCountObject)) {
                    jsonArray.put(statusCodeCountObject)
                }
            }
            // The filtered array can still be empty. In that case control falls through to the
            // null return below, and the caller cannot tell it apart from a null input.
            if (jsonArray.length() != 0) {
                return jsonArray
            }
        }
        return null
    }

    /**
     * Pairs a status code with how many times it was seen. The count is written as an int and the
     * code through putStringValue.
     */
    fun statusCodeCountToJson(statusCodeCount: NFCCommunicationStatusCodeCount?): JSONObject? {
        if (statusCodeCount == null) {
            return null
        }
        val statusCodeCountObject = JSONObject()
        JsonUtils.putInt(statusCodeCountObject, "count", statusCodeCount.count)
        JsonUtils.putStringValue(statusCodeCountObject, "statusCode", statusCodeCount.statusCode)
        return statusCodeCountObject
    }

    /**
     * Unlike attemptsToJson, an empty list is treated like null and gives null, so the top-level
     * exceptions key receives null when nothing was logged. Each item keeps its level, category,
     * message, stack trace and timestamp, in list order.
     */
    fun exceptionLogItemsToJson(exceptionLogItems: List<ExceptionLogItem>?): JSONArray? {
        if (exceptionLogItems == null || exceptionLogItems.isEmpty()) {
            return null
        }
        val jsonArray = JSONArray()
        for (item in exceptionLogItems) {
            val itemObject = JSONObject()
            JsonUtils.putStringValue(itemObject, "level", item.level)
            JsonUtils.putStringValue(itemObject, "category", item.category)
            JsonUtils.putStringValue(itemObject, "message", item.message)
            JsonUtils.putStringValue(itemObject, "stackTrace", item.stackTrace)
            JsonUtils.putLong(itemObject, "timestamp", item.timestamp)
            jsonArray.put(itemObject)
        }
        return jsonArray
    }

    fun documentMetadataToJson(documentMetadata: DocumentMetadata?): JSONObject? {
        // Because && binds tighter than ||, the condition reads as "metadata is null, or all six
        // fields are null". A single non-null field, say only source, is enough for the object to
        // be built. The enum fields are written by their constant names through enumName.
        if (documentMetadata == null || documentMetadata.accessControlLimitation == null
                && documentMetadata.extendedLengthAPDUFallbackSupport == null
                && documentMetadata.nfcReadLocation == null && documentMetadata.nfcChipSupport == null
                && documentMetadata.creationTimestamp == null && documentMetadata.source == null) {
            return null
        }
        val documentMetadataObject = JSONObject()
        JsonUtils.putBoolean(documentMetadataObject, "extendedLengthAPDUFallbackSupport", documentMetadata.extendedLengthAPDUFallbackSupport)
        JsonUtils.putString(documentMetadataObject, "accessControlLimitation", enumName(documentMetadata.accessControlLimitation))
        JsonUtils.putString(documentMetadataObject, "nfcReadLocation", enumName(documentMetadata.nfcReadLocation))
        JsonUtils.putString(documentMetadataObject, "nfcChipSupport", enumName(documentMetadata.nfcChipSupport))
        JsonUtils.putString(documentMetadataObject, "source", enumName(documentMetadata.source))
        JsonUtils.putLong(documentMetadataObject, "creationTimestamp", documentMetadata.creationTimestamp)
        return documentMetadataObject
    }

    /**
     * Writes the OCR settings held in Lib. allowedSizes is written only when getAllowedSizes()
     * returns a list. Each non-null Dimension becomes text through dimensionToString, for example
     * "1920 x 1080" for width 1920 and height 1080. Null entries are skipped, but an existing
     * empty list still produces an empty array.
     */
    fun ocrConfigurationToJson(ocrConfiguration: OCRConfiguration?): JSONObject? {
        if (ocrConfiguration == null) {
            return null
        }
        val ocrConfigurationObject = JSONObject()
        JsonUtils.putStringValue(ocrConfigurationObject, "diligence", ocrConfiguration.diligence)
        JsonUtils.putStringValue(ocrConfigurationObject, "focusMode", ocrConfiguration.focusMode)
        JsonUtils.putStringValue(ocrConfigurationObject, "scaleMode", ocrConfiguration.scaleMode)
        JsonUtils.putBoolean(ocrConfigurationObject, "defaultCorrectnessCriterionUsed", ocrConfiguration.defaultCorrectnessCriterionUsed)
        ocrConfiguration.getAllowedSizes()?.let { dimensions ->
            val dimensionArray = JSONArray()
            for (dimension in dimensions) {
                if (dimension != null) {
                    dimensionArray.put(dimensionToString(dimension))
                }
            }
            JsonUtils.putArray(ocrConfigurationObject, "allowedSizes", dimensionArray)
        }
        return ocrConfigurationObject
    }

    /**
     * Gives the declared constant name, which does not depend on any toString() override, or null
     * for a null value. The enum fields throughout this serializer go through it.
     */
    private fun enumName(enum_: Enum<*>?): String? {
        return enum_?.name
    }

    /**
     * Builds the full session document. The identifiers are written first, then one nested object
     * per part, and each part converter may return null. serializationOptions only affects
     * ocrSession and, through vizImages, the VIZ OCR and QR sessions. connectorConfiguration only
     * affects the lib branch. A null serializationOptions filters nothing.
     */
    fun readIDSessionToJson(readIDSession: ReadIDSession, serializationOptions: SerializationOptions?, connectorConfiguration: ConnectorConfiguration?): JSONObject {
        val sessionObject = JSONObject()
        JsonUtils.putString(sessionObject, "clientId", readIDSession.clientId)
        JsonUtils.putString(sessionObject, "deviceId", readIDSession.deviceId)
        JsonUtils.putString(sessionObject, "instanceId", readIDSession.instanceId)
        JsonUtils.putString(sessionObject, "sessionId", readIDSession.sessionId)
        JsonUtils.putString(sessionObject, "opaqueId", readIDSession.opaqueId)
        JsonUtils.putObject(sessionObject, "nfcSession", nfcSessionToJson(readIDSession.nfcSession))
        JsonUtils.putObject(sessionObject, "ocrSession", ocrSessionToJson(readIDSession.ocrSession, serializationOptions))
        JsonUtils.putObject(sessionObject, "app", appToJson(readIDSession.app))
        JsonUtils.putObject(sessionObject, "chip", chipToJson(readIDSession.chip))
        JsonUtils.putObject(sessionObject, "deviceInfo", deviceInfoToJson(readIDSession.deviceInfo))
        JsonUtils.putObject(sessionObject, "lib", libToJson(readIDSession.lib, connectorConfiguration))
        // The upper-case NFC key holds the reading statistics from nfcToJson. This is separate
        // from nfcSession above, whose content the session object writes itself.
        JsonUtils.putObject(sessionObject, "NFC", nfcToJson(readIDSession.nfc))
        JsonUtils.putArray(sessionObject, "exceptions", exceptionLogItemsToJson(readIDSession.exceptions))
        JsonUtils.putObject(sessionObject, "documentMetadata", documentMetadataToJson(readIDSession.documentMetadata))
        JsonUtils.putObject(sessionObject, "viz", vizToJson(readIDSession.viz))
        JsonUtils.putObject(sessionObject, "vizImages", vizImagesToJson(readIDSession.vizImages, serializationOptions))
        // api is the only top-level part written with putNonEmptyObject. apiToJson returns an
        // object whenever api is non-null, even if its metadata produced nothing.
        JsonUtils.putNonEmptyObject(sessionObject, "api", apiToJson(readIDSession.api))
        // The session object is wrapped once more, so the result has the shape {"session": {...}}.
        // Callers must read the session key to reach the fields.
        return JSONObject().also { it.put("session", sessionObject) }
    }

    /**
     * Only NFC sessions that implement NFCSessionJsonWriter are serialized, and they write their
     * own fields into a fresh object through writeTo. A session of any other type is treated
     * exactly like null, since the is-check fails for both.
     */
    fun nfcSessionToJson(nfcSession: NFCSession?): JSONObject? {
        if (nfcSession !is NFCSessionJsonWriter) {
            return null
        }
        val nfcSessionObject = JSONObject()
        nfcSession.writeTo(nfcSessionObject)
        return nfcSessionObject
    }

    /**
     * Describes the phone and its NFC transceive limits. The OSVersion key differs in case from
     * the osVersion property it reads, so renaming either side changes the output.
     */
    fun deviceInfoToJson(deviceInfo: DeviceInfo?): JSONObject? {
        if (deviceInfo == null) {
            return null
        }
        val deviceinfoObject = JSONObject()
        JsonUtils.putString(deviceinfoObject, "brand", deviceInfo.brand)
        JsonUtils.putBoolean(deviceinfoObject, "extendedLengthApduSupported", deviceInfo.extendedLengthApduSupported)
        JsonUtils.putString(deviceinfoObject, "manufacturer", deviceInfo.manufacturer)
        JsonUtils.putInt(deviceinfoObject, "maxTransceiveLength", deviceInfo.maxTransceiveLength)
        JsonUtils.putString(deviceinfoObject, "model", deviceInfo.model)
        JsonUtils.putString(deviceinfoObject, "OSVersion", deviceInfo.osVersion)
        JsonUtils.putString(deviceinfoObject, "platform", deviceInfo.platform)
        return deviceinfoObject
    }

    /**
     * chipTypes is written only when the list exists, with each non-null entry stored as its
     * toString() text. An existing but empty list still yields an empty array.
     */
    fun chipToJson(chip: Chip?): JSONObject? {
        if (chip == null) {
            return null
        }
        val chipObject = JSONObject()
        if (chip.chipTypes != null) {
            val chipTypesArray = JSONArray()
            for (chipType in chip.chipTypes) {
                if (chipType != null) {
                    chipTypesArray.put(chipType.toString())
                }
            }
            JsonUtils.putArray(chipObject, "chipTypes", chipTypesArray)
        }
        JsonUtils.putBoolean(chipObject, "chipRead", chip.chipRead)
        JsonUtils.putBoolean(chipObject, "extendedLengthAPDUSupported", chip.extendedLengthAPDUSupported)
        return chipObject
    }

    /**
     * Copies the three app identification strings unchanged.
     */
    fun appToJson(appInfo: App?): JSONObject? {
        if (appInfo == null) {
            return null
        }
        val appObject = JSONObject()
        JsonUtils.putString(appObject, "appVersion", appInfo.appVersion)
        JsonUtils.putString(appObject, "customerName", appInfo.customerName)
        JsonUtils.putString(appObject, "packageName", appInfo.packageName)
        return appObject
    }

    /**
     * Returns null when there is no OCR session, or when options are given and exclude OCR. With
     * null options the MRZ is always included. mrzType is written only when present and uses
     * toString(), whereas the VIZ OCR session further down writes its mrzType through enumName.
     */
    fun ocrSessionToJson(ocrSession: OCRSession?, serializationOptions: SerializationOptions?): JSONObject? {
        if (ocrSession == null || serializationOptions != null && !serializationOptions.includesOcr()) {
            return null
        }
        val ocrSessionObject = JSONObject()
        JsonUtils.putString(ocrSessionObject, "mrz", ocrSession.mrz)
        ocrSession.mrzType?.let {
            JsonUtils.putString(ocrSessionObject, "mrzType", it.toString())
        }
        return ocrSessionObject
    }

    /**
     * Collects the library versions and configurations. The OCR configuration, MRTD configuration
     * and preferences are each converted by their own function. connectorConfiguration is passed
     * on only to mrtdConfigurationToJson.
     */
    fun libToJson(lib: Lib?, connectorConfiguration: ConnectorConfiguration?): JSONObject? {
        if (lib == null) {
            return null
        }
        val libObject = JSONObject()
        JsonUtils.putString(libObject, "coreVersion", lib.coreVersion)
        JsonUtils.putString(libObject, "mobileCountryCode", lib.mobileCountryCode)
        JsonUtils.putString(libObject, "ocrVersion", lib.ocrVersion)
        JsonUtils.putString(libObject, "nfcVersion", lib.nfcVersion)
        JsonUtils.putObject(libObject, "ocrConfiguration", ocrConfigurationToJson(lib.ocrConfiguration))

        JsonUtils.putString(libObject, "mobileCountryCode", lib.mobileCountryCode)
        JsonUtils.putString(libObject, "ocrVersion", lib.ocrVersion)
        JsonUtils.putString(libObject, "nfcVersion", lib.nfcVersion)
        JsonUtils.putObject(libObject, "mrtdConfiguration", mrtdConfigurationToJson(lib.mrtdConfiguration, connectorConfiguration))
        JsonUtils.putObject(libObject, "mrtdConfigurationPreferences", mrtdConfigurationPreferencesToJson(lib.mrtdConfigurationPreferences))
        return libObject
    }

    /**
     * Both preferences are read with safe calls before the null test, so a null holder and a
     * holder with both preferences unset give the same null result. With one preference set, for
     * example only accessControlPreference, the object is built and the other one is handed to
     * putString as null.
     */
    fun mrtdConfigurationPreferencesToJson(mrtdConfigurationPreferences: MRTDConfigurationPreferences?): JSONObject? {
        val extendedLengthAPDUPreference = mrtdConfigurationPreferences?.extendedLengthAPDUPreference
        val accessControlPreference = mrtdConfigurationPreferences?.accessControlPreference
        if (mrtdConfigurationPreferences == null ||
            extendedLengthAPDUPreference == null &&
            accessControlPreference == null) {
            return null
        }
        val mrtdConfigurationPreferencesObject = JSONObject()
        JsonUtils.putString(mrtdConfigurationPreferencesObject,"extendedLengthAPDUPreference", enumName(extendedLengthAPDUPreference))
        JsonUtils.putString(mrtdConfigurationPreferencesObject,"accessControlPreference", enumName(accessControlPreference))
        return mrtdConfigurationPreferencesObject
    }

    /**
     * Records the MRTD reading settings in one flat object. When a ConnectorConfiguration is
     * supplied, the client server settings are added to the same object.
     */
    fun mrtdConfigurationToJson(mrtdConfiguration: MRTDConfiguration?, connectorConfiguration: ConnectorConfiguration?): JSONObject? {
        if (mrtdConfiguration == null) {
            return null
        }
        val mrtdConfigurationObject = JSONObject()
        // Each allowed FID is written as its toInt() value, so the array holds numbers. When
        // allowedFIDs is null, putArray is never called and the key is absent.
        if (mrtdConfiguration.allowedFIDs != null) {
            val allowedFidsArray = JSONArray()
            for (fid in mrtdConfiguration.allowedFIDs) {
                allowedFidsArray.put(fid.toInt())
            }
            JsonUtils.putArray(mrtdConfigurationObject, "allowedFids", allowedFidsArray)
        }
        JsonUtils.putBoolean(mrtdConfigurationObject, "AAEnabled", mrtdConfiguration.aaEnabled)
        JsonUtils.putBoolean(mrtdConfigurationObject, "BACByDefaultEnabled", mrtdConfiguration.bacByDefaultEnabled)

        // client configuration
        connectorConfiguration?.let {
            // These three keys are added only when a connector configuration exists. The base URL
            // is written in its string form, and the retry count and wait period as numbers.
            JsonUtils.putString(mrtdConfigurationObject, "clientServerBaseURL", connectorConfiguration.baseURL.toString())
            JsonUtils.putInt(mrtdConfigurationObject, "clientServerHttpRetries", connectorConfiguration.httpRetries)
            JsonUtils.putLong(mrtdConfigurationObject, "clientServerHttpWaitPeriod", connectorConfiguration.httpWaitPeriod)
        }
        JsonUtils.putString(mrtdConfigurationObject, "CSCAKeyStoreTypeName", mrtdConfiguration.cscaKeyStoreTypeName)
        JsonUtils.putBoolean(mrtdConfigurationObject, "debugModeEnabled", mrtdConfiguration.debugModeEnabled)
        JsonUtils.putBoolean(mrtdConfigurationObject, "extendedLengthAPDUEnabled", mrtdConfiguration.extendedLengthAPDUEnabled)
        JsonUtils.putBoolean(mrtdConfigurationObject, "DSCSEnabled", mrtdConfiguration.dscsEnabled)
        JsonUtils.putBoolean(mrtdConfigurationObject, "EACCAEnabled", mrtdConfiguration.eaccaEnabled)
        val documentType = mrtdConfiguration.documentType
        // documentType is converted with a null-safe toString(), so a missing type reaches
        // putString as null.
        JsonUtils.putString(mrtdConfigurationObject, "documentType", documentType?.toString())
        JsonUtils.putInt(mrtdConfigurationObject, "extendedLengthMaxBufferBlockSize", mrtdConfiguration.extendedLengthMaxBufferBlockSize)
        JsonUtils.putInt(mrtdConfigurationObject, "NFCReaderModePresenceCheckDelay", mrtdConfiguration.nfcReaderModePresenceCheckDelay)
        JsonUtils.putBoolean(mrtdConfigurationObject, "PACEEnabled", mrtdConfiguration.paceEnabled)
        JsonUtils.putInt(mrtdConfigurationObject, "NFCMinimalIsoDepTimeout", mrtdConfiguration.nfcMinimalIsoDepTimeout)
        JsonUtils.putStringValue(mrtdConfigurationObject, "accessControlPriority", mrtdConfiguration.accessControlPriority)
        return mrtdConfigurationObject
    }

    /**
     * Each of the three capture slots (front, back, custom) is converted on its own by
     * vizCaptureToJson. A slot that is null passes null for its key.
     */
    fun vizToJson(viz: VIZ?): JSONObject? {
        if (viz == null) {
            return null
        }
        val vizObject = JSONObject()
        JsonUtils.putObject(vizObject,"front", vizCaptureToJson(viz.front))
        JsonUtils.putObject(vizObject,"back", vizCaptureToJson(viz.back))
        JsonUtils.putObject(vizObject,"custom", vizCaptureToJson(viz.custom))
        return vizObject
    }

    /**
     * Pairs the outcome of one capture with its request and result. allowedPageConfigurations
     * entries are copied as they are into the array, and the key is skipped when the list is null.
     * The failureCause property is written under the key failureCase, and completion is written by
     * its constant name.
     */
    fun vizCaptureToJson(vizCapture: VIZCapture?): JSONObject? {
        if (vizCapture == null) {
            return null
        }
        val vizCaptureObject = JSONObject()
        if (vizCapture.allowedPageConfigurations != null) {
            val allowedPageConfigurationArray = JSONArray()
            for (pageConfiguration in vizCapture.allowedPageConfigurations) {
                allowedPageConfigurationArray.put(pageConfiguration)
            }
            JsonUtils.putArray(vizCaptureObject, "allowedPageConfigurations", allowedPageConfigurationArray)
        }
        JsonUtils.putString(vizCaptureObject, "failureCase", vizCapture.failureCause)
        JsonUtils.putLong(vizCaptureObject, "cancelledAfter", vizCapture.cancelledAfter)
        JsonUtils.putString(vizCaptureObject, "completion", enumName(vizCapture.completion))
        JsonUtils.putObject(vizCaptureObject, "request", vizCaptureRequestToJson(vizCapture.request))
        JsonUtils.putObject(vizCaptureObject, "result", vizCaptureResultToJson(vizCapture.result))
        return vizCaptureObject
    }

    /**
     * Mirrors the capture request one to one: the require flags, the allow flags, the manual
     * capture delay as a long, and the MRZ validation setting through putStringValue.
     */
    fun vizCaptureRequestToJson(vizCaptureRequest: VIZCaptureRequest?): JSONObject? {
        if (vizCaptureRequest == null) {
            return null
        }
        val captureRequestObject = JSONObject()
        JsonUtils.putString(captureRequestObject, "description", vizCaptureRequest.description)
        JsonUtils.putBoolean(captureRequestObject, "requireSharpImage", vizCaptureRequest.requireSharpImage)
        JsonUtils.putBoolean(captureRequestObject, "requireNoGlareOnDocument", vizCaptureRequest.requireNoGlareOnDocument)
        JsonUtils.putBoolean(captureRequestObject, "requireNoFingerOnDocument", vizCaptureRequest.requireNoFingerOnDocument)
        JsonUtils.putBoolean(captureRequestObject, "requireMRZ", vizCaptureRequest.requireMRZ)
        JsonUtils.putBoolean(captureRequestObject, "requireQRCode", vizCaptureRequest.requireQRCode)
        JsonUtils.putBoolean(captureRequestObject, "requireFaceImage", vizCaptureRequest.requireFaceImage)
        JsonUtils.putBoolean(captureRequestObject, "allowLoweringQualityRequirements", vizCaptureRequest.allowLoweringQualityRequirements)
        JsonUtils.putBoolean(captureRequestObject, "allowDisregardingMRZRequirement", vizCaptureRequest.allowDisregardingMRZRequirement)
        JsonUtils.putBoolean(captureRequestObject, "allowDisregardingQRCodeRequirement", vizCaptureRequest.allowDisregardingQRCodeRequirement)
        JsonUtils.putBoolean(captureRequestObject, "allowDisregardingFaceImageRequirement", vizCaptureRequest.allowDisregardingFaceImageRequirement)
        JsonUtils.putLong(captureRequestObject, "allowManualCaptureAfter", vizCaptureRequest.allowManualCaptureAfter)
        JsonUtils.putStringValue(captureRequestObject, "mrzValidation", vizCaptureRequest.mrzValidation)
        return captureRequestObject
    }

    /**
     * Writes the timing and size data of the captured image. dimension becomes text through
     * dimensionToString, so a dimension with a missing side is logged and passed on as null.
     */
    fun vizCaptureResultToJson(vizCaptureResult: VIZCaptureResult?): JSONObject? {
        if (vizCaptureResult == null) {
            return null
        }
        val captureResultObject = JSONObject()
        JsonUtils.putString(captureResultObject, "pageCaptureConfigurationName", vizCaptureResult.pageCaptureConfigurationName)
        JsonUtils.putLong(captureResultObject, "documentFirstSeenAfter", vizCaptureResult.documentFirstSeenAfter)
        JsonUtils.putLong(captureResultObject, "documentCapturedAfter", vizCaptureResult.documentCapturedAfter)
        JsonUtils.putInt(captureResultObject, "numberOfFullResAttempts", vizCaptureResult.numberOfFullResAttempts)
        JsonUtils.putLong(captureResultObject, "fileSize", vizCaptureResult.fileSize)
        JsonUtils.putString(captureResultObject, "dimension", dimensionToString(vizCaptureResult.dimension))
        return captureResultObject
    }

    /**
     * Serializes the three VIZ images under vizFront, vizBack and vizCustom. serializationOptions
     * is passed down so each image can drop its OCR and QR text.
     */
    private fun vizImagesToJson(vizImages: VIZImages?, serializationOptions: SerializationOptions?): JSONObject? {
        if (vizImages == null) {
            return null
        }
        val vizImagesObject = JSONObject()
        JsonUtils.putObject(vizImagesObject, "vizFront", vizImageToJson(vizImages.frontVizImage, serializationOptions))
        JsonUtils.putObject(vizImagesObject, "vizBack", vizImageToJson(vizImages.backVizImage, serializationOptions))
        JsonUtils.putObject(vizImagesObject, "vizCustom", vizImageToJson(vizImages.customVizImage, serializationOptions))
        return vizImagesObject
    }

    /**
     * Combines the image's description and capture mode with its quality criteria, its detected
     * features, and its OCR and QR sessions. Only the last two depend on serializationOptions.
     */
    private fun vizImageToJson(vizImage: VIZImage?, serializationOptions: SerializationOptions?): JSONObject? {
        if (vizImage == null) {
            return null
        }
        val vizImageObject = JSONObject()
        JsonUtils.putString(vizImageObject, "description", vizImage.description)
        JsonUtils.putString(vizImageObject, "captureMode", enumName(vizImage.captureMode))
        JsonUtils.putObject(vizImageObject, "qualityCriteria", qualityCriteriaToJson(vizImage.qualityCriteria))
        JsonUtils.putObject(vizImageObject, "features", featuresToJson(vizImage.features))
        JsonUtils.putObject(vizImageObject, "ocrSession", vizOcrSessionToJson(vizImage.vizocrSession, serializationOptions))
        JsonUtils.putObject(vizImageObject, "qrCodeSession", vizQrCodeSessionToJson(vizImage.vizqrCodeSession, serializationOptions))
        return vizImageObject
    }

    /**
     * Converts each of the three criteria with qualityCriterionToJson. Each keeps whether it was
     * required and its result, written by constant name.
     */
    private fun qualityCriteriaToJson(qualityCriteria: QualityCriteria?): JSONObject? {
        if (qualityCriteria == null) {
            return null
        }
        val qualityCriteriaObject = JSONObject()
        JsonUtils.putObject(qualityCriteriaObject, "noFinger", qualityCriterionToJson(qualityCriteria.noFinger))
        JsonUtils.putObject(qualityCriteriaObject, "noGlare", qualityCriterionToJson(qualityCriteria.noGlare))
        JsonUtils.putObject(qualityCriteriaObject, "sharpImage", qualityCriterionToJson(qualityCriteria.sharpImage))
        return qualityCriteriaObject
    }

    private fun qualityCriterionToJson(qualityCriterion: QualityCriterion?): JSONObject? {
        if (qualityCriterion == null) {
            return null
        }
        val qualityCriterionObject = JSONObject()
        JsonUtils.putBoolean(qualityCriterionObject, "required", qualityCriterion.isRequired)
        JsonUtils.putString(qualityCriterionObject, "result", enumName(qualityCriterion.result))
        return qualityCriterionObject
    }

    /**
     * Converts the four detected features. Each keeps its bounding rectangle, result and required
     * flag through featureToJson and rectToJson.
     */
    private fun featuresToJson(features: Features?): JSONObject? {
        if (features == null) {
            return null
        }
        val featuresObject = JSONObject()
        JsonUtils.putObject(featuresObject, "faceImage", featureToJson(features.faceImage))
        JsonUtils.putObject(featuresObject, "mrz", featureToJson(features.mrz))
        JsonUtils.putObject(featuresObject, "qrCode", featureToJson(features.qrCode))
        JsonUtils.putObject(featuresObject, "document", featureToJson(features.document))
        return featuresObject
    }

    private fun featureToJson(feature: Feature?): JSONObject? {
        if (feature == null) {
            return null
        }
        val featureObject = JSONObject()
        JsonUtils.putObject(featureObject, "coordinates", rectToJson(feature.coordinates))
        JsonUtils.putString(featureObject, "result", enumName(feature.result))
        JsonUtils.putBoolean(featureObject, "required", feature.isRequired)
        return featureObject
    }

    /**
     * Writes the rectangle as four ints. For example, a box at 10,20 that is 300 wide and 200 high
     * becomes x 10, y 20, width 300, height 200.
     */
    private fun rectToJson(rect: Rect?): JSONObject? {
        if (rect == null) {
            return null
        }
        val rectObject = JSONObject()
        JsonUtils.putInt(rectObject, "x", rect.x)
        JsonUtils.putInt(rectObject, "y", rect.y)
        JsonUtils.putInt(rectObject, "width", rect.width)
        JsonUtils.putInt(rectObject, "height", rect.height)
        return rectObject
    }

    /**
     * Uses the same gate as ocrSessionToJson: null options include the MRZ, and options that
     * exclude OCR drop the whole VIZ OCR session.
     */
    private fun vizOcrSessionToJson(vizOcrSession: VIZOCRSession?, serializationOptions: SerializationOptions?): JSONObject? {
        if (vizOcrSession == null || serializationOptions != null && !serializationOptions.includesOcr()) {
            return null
        }
        val vizOcrSessionObject = JSONObject()
        JsonUtils.putString(vizOcrSessionObject, "mrz", vizOcrSession.mrz)
        JsonUtils.putString(vizOcrSessionObject, "mrzType", enumName(vizOcrSession.mrzType))
        return vizOcrSessionObject
    }

    /**
     * The QR result is dropped under the same includesOcr check used for the OCR sessions, so
     * excluding OCR also removes the QR text and type.
     */
    private fun vizQrCodeSessionToJson(vizQrCodeSession: VIZQRCodeSession?, serializationOptions: SerializationOptions?): JSONObject? {
        if (vizQrCodeSession == null || serializationOptions != null && !serializationOptions.includesOcr()) {
            return null
        }
        val vizQrCodeSessionObject = JSONObject()
        JsonUtils.putString(vizQrCodeSessionObject, "qrResult", vizQrCodeSession.qrResult)
        JsonUtils.putString(vizQrCodeSessionObject, "qrCodeType", enumName(vizQrCodeSession.qrCodeType))
        return vizQrCodeSessionObject
    }

    /**
     * Wraps the API call metadata. The returned object exists whenever api is non-null, even if
     * metadataToJson gives null.
     */
    private fun apiToJson(api: API?): JSONObject? {
        if (api == null) {
            return null
        }
        val apiObject = JSONObject()
        JsonUtils.putNonEmptyObject(apiObject, "metadata", metadataToJson(api.metadata))
        return apiObject
    }

    /**
     * Records the two metadata calls, getDocumentInfo and getDeviceInfo. apiCallToJson turns each
     * into a duration and a timeout flag.
     */
    private fun metadataToJson(metadata: Metadata?): JSONObject? {
        if (metadata == null) {
            return null
        }
        val metadataObject = JSONObject()
        JsonUtils.putNonEmptyObject(metadataObject, "getDocumentInfo", apiCallToJson(metadata.getDocumentInfo))
        JsonUtils.putNonEmptyObject(metadataObject, "getDeviceInfo", apiCallToJson(metadata.getDeviceInfo))
        return metadataObject
    }

    private fun apiCallToJson(apiCall: APICall?): JSONObject? {
        if (apiCall == null) {
            return null
        }
        val apiCallObject = JSONObject()
        JsonUtils.putLong(apiCallObject, "duration", apiCall.duration)
        JsonUtils.putBoolean(apiCallObject, "timeout", apiCall.timeout)
        return apiCallObject
    }

    /**
     * Formats a size as width, " x ", height; for width 640 and height 480 the result is "640 x
     * 480". A null dimension or a null side is logged as an error and gives null, so callers
     * receive null instead of text.
     */
    fun dimensionToString(dimension: Dimension?): String? {
        if (dimension == null) {
            Log.e("CSRIDSessionSerializer", "Dimension is null")
            return null
        }
        val width = dimension.width
        val height = dimension.height
        // width and height are nullable, so both are checked through locals before the string is
        // built. One null side is enough to reject the dimension.
        if (width == null || height == null) {
            Log.e("CSRIDSessionSerializer", "Invalid dimension, width or height is null")
            return null
        }
        return dimension.width.toString() + " x " + dimension.height
    }
}
