package nl.galtatia.nfclocation

import android.content.Context
import android.os.Handler
import android.os.Looper
import nl.galtatia.mrtd.model.NFCChipSupport
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.SuccessHandler

/**
 * A manager class for getting NFC Chip Location data from the device and document databases.
 * When used as Device and Document Databases for Readerpro:
 * - This class will assume the server is available and up to date, and:
 *   - Queries the server for every request.
 *   - Falls back to a default value if the server cannot be reached.
 *   - Does not rely on local databases.
 * When used as ReaderPro for Clients:
 * - This class will assume there is no connection to the server available, and:
 *   - Does not query the server for device information.
 *   - Does not query the server for document NFC chip location information.
 *   - Relies on the locally present document and device databases from galtatia-mrtd-verifier-android instead.
 */
class NFCLocationManager internal constructor(
    private val deviceDB: DeviceDatabase,
    private val documentDB: DocumentDatabase,
    private val handler: Handler
) {
    /**
     * Creates a NFCLocationManager.
     *
     * @param context the application context
     * @param readIDSession the current readIDSession
     * @throws IllegalArgumentException if called with a ClientOnlyReadIDSession and there is no local document
     *         database. Add the ReadPro for Clients
     *         dependency to your project dependencies to add a document database to the app to pass this error.
     *         When called with a ClientServerReadIDSession no local database is needed.
     */
    @Throws(IllegalArgumentException::class)
    constructor(context: Context, readIDSession: ReadIDSession) : this(
        DeviceDatabase(context, readIDSession),
        DocumentDatabase(context, readIDSession),
        Handler(Looper.getMainLooper())
    ) {
    }

    /**
     * Receives the result when it is available.
     *
     * @param <T> the type of result that will be provided by the callback
     */
    interface ResultCallback<T> {

        fun onResult(value: T)
    }

    /**
     * Looks up the location of the NFC chip in this device from the device database.
     *
     * @param manufacturer the manufacturer of the device
     * @param model the device model
     * @param callback ResultCallback for device NFC location, posted to the manager's handler (the main thread by default).
     */
    fun getDeviceNFCLocation(
        manufacturer: String?,
        model: String?,
        callback: ResultCallback<DeviceNFCLocation>
    ) {
        // A null from the database (missing name, failed query, no local match) becomes
        // BACK_TOP_MIDDLE, so the callback never receives null.
        deviceDB.lookup(manufacturer, model, SuccessHandler { location ->
            invokeCallback(callback, location ?: DEFAULT_DEVICE_CHIP_LOCATION)
        })
    }

    /**
     * Checks in the document database whether or not there is a ChipSupport entry for this document. The
     * information about each document is unique to the type of document (Passport, ID or EDL) and the version
     * of the document.
     *
     * @param documentCode The document code
     * @param issuingCountry The issuing country
     * @param dateOfBirth The date of birth
     * @param dateOfExpiry The date of expiry
     * @param callback ResultCallback for chip support, posted to the manager's handler (the main thread by default).
     */
    fun getDocNFCChipSupport(
        documentCode: String?,
        issuingCountry: String?,
        dateOfBirth: String?,
        dateOfExpiry: String?,
        callback: ResultCallback<NFCChipSupport>
    ) {
        // A missing record, missing version or missing chip support entry arrives as null and is
        // reported as UNKNOWN.
        documentDB.getChipSupport(documentCode, issuingCountry, dateOfBirth, dateOfExpiry,
            SuccessHandler { support ->
                invokeCallback(
                    callback,
                    if (support != null) support else DEFAULT_CHIP_SUPPORT
                )
            })
    }

    /**
     * Checks in the document database whether or not there is a ReadLocationEntry for this document. The
     * information about each document is unique to the type of document (Passport, ID or EDL) and the version
     * of the document.
     *
     * @param documentCode The document code
     * @param issuingCountry The issuing country
     * @param dateOfBirth The date of birth
     * @param dateOfExpiry The date of expiry
     * @param callback ResultCallback for document NFC location, posted to the manager's handler (the main thread by default).
     */
    fun getDocNFCLocation(
        documentCode: String?,
        issuingCountry: String?,
        dateOfBirth: String?,
        dateOfExpiry: String?,
        callback: ResultCallback<DocNFCLocation>
    ) {
        // When the database has no usable location, the fallback is chosen from the document code
        // prefix rather than a single fixed value.
        documentDB.getLocation(documentCode, issuingCountry, dateOfBirth, dateOfExpiry,
            SuccessHandler<DocNFCLocation?> { location ->
                invokeCallback(
                    callback,
                    if (location != null) location else getDefaultDocumentChipLocation(
                        documentCode
                    )
                )
            })
    }

    /**
     * Only the first character of the raw, un-normalized code decides, and the match is
     * case-sensitive. For example "ID" gives ID_CARD, "P<" gives PASSPORT_FRONT_MIDDLE and "DL"
     * gives EDL. Lowercase "p", an empty string, null or any other first letter falls back to
     * DEFAULT_DOCUMENT_CHIP_LOCATION. The branches test distinct first letters, so their order
     * does not affect the result.
     */
    private fun getDefaultDocumentChipLocation(documentCode: String?): DocNFCLocation {
        if (documentCode == null) {
            return DEFAULT_DOCUMENT_CHIP_LOCATION
        } else if (documentCode.startsWith("I")
            || documentCode.startsWith("A")
            || documentCode.startsWith("T")
            || documentCode.startsWith("X")
            || documentCode.startsWith("C")
        ) {
            return DocNFCLocation.ID_CARD
        } else if (documentCode.startsWith("P")) {
            return DocNFCLocation.PASSPORT_FRONT_MIDDLE
        } else if (documentCode.startsWith("D")) {
            return DocNFCLocation.EDL
        } else {
            return DEFAULT_DOCUMENT_CHIP_LOCATION
        }
    }

    /**
     * Every result is posted rather than delivered directly. The callback therefore runs on the
     * handler's thread (the main looper by default), and never inside the getter call, even when
     * the value is known immediately.
     */
    private fun <T> invokeCallback(callback: ResultCallback<T>, result: T) {
        handler.post {
            callback.onResult(result)
        }
    }

    /**
     * Checks in the document database whether or not there is a ChipSupport entry for this EDL. The
     * information about each document is unique to the type of document (Passport, ID or EDL) and the version
     * of the document.
     *
     * @param documentCode The document code
     * @param issuingCountry The issuing country
     * @param eDLVersion The EDL version
     * @param callback ResultCallback for chip support, posted to the manager's handler (the main thread by default).
     */
    fun getDocNFCChipSupport(
        documentCode: String?,
        issuingCountry: String?,
        eDLVersion: String?,
        callback: ResultCallback<NFCChipSupport>
    ) {
        // A null or non-numeric version, for example "" or "2a", skips the database and reports
        // UNKNOWN. Only parsable integers such as "2" are queried.
        val version = eDLVersion?.toIntOrNull()
        if (version == null) {
            invokeCallback(callback, DEFAULT_CHIP_SUPPORT)
            return
        }
        documentDB.getEdlChipSupport(documentCode, issuingCountry, version,
            SuccessHandler { support ->
                invokeCallback(
                    callback,
                    support ?: DEFAULT_CHIP_SUPPORT
                )
            }
        )
    }

    /**
     * Checks in the document database whether or not there is a ReadLocationEntry for this EDL. The
     * information about each document is unique to the type of document (Passport, ID or EDL) and the version
     * of the document.
     *
     * @param documentCode The document code
     * @param issuingCountry The issuing country
     * @param eDLVersion The EDL version
     * @param callback ResultCallback for document NFC location, posted to the manager's handler (the main thread by default).
     */
    fun getDocNFCLocation(
        documentCode: String?,
        issuingCountry: String?,
        eDLVersion: String?,
        callback: ResultCallback<DocNFCLocation>
    ) {
        // Same version rule as the chip support lookup, but the fallback here is EDL instead of
        // the prefix-based default, since the caller has already asked for an EDL.
        val version = eDLVersion?.toIntOrNull()
        if (version == null) {
            invokeCallback(callback, DocNFCLocation.EDL)
            return
        }
        documentDB.locateEdl(documentCode, issuingCountry, version,
            SuccessHandler { location ->
                invokeCallback(
                    callback,
                    if (location != null) location else DocNFCLocation.EDL
                )
            }
        )
    }

    /**
     * These defaults are the values callers receive whenever a lookup yields nothing, so changing
     * them changes every fallback result above.
     */
    companion object {

        /** The default document chip location. */
        @JvmField
        val DEFAULT_DOCUMENT_CHIP_LOCATION = DocNFCLocation.PASSPORT_FRONT_MIDDLE

        /** The default device chip location. */
        @JvmField
        val DEFAULT_DEVICE_CHIP_LOCATION = DeviceNFCLocation.BACK_TOP_MIDDLE

        /** The default chip support. */
        @JvmField
        val DEFAULT_CHIP_SUPPORT = NFCChipSupport.UNKNOWN
    }
}
