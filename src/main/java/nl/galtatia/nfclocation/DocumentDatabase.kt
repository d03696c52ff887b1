package nl.galtatia.nfclocation

import android.content.Context
import android.content.res.AssetManager
import android.util.Log
import java.io.IOException
import java.util.Locale
import nl.galtatia.docmetadata.ReadLocationInfo
import nl.galtatia.docmetadata.SupportType
import nl.galtatia.mrtd.model.NFCChipSupport
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.SuccessHandler
import nl.galtatia.nfcjmrtd.ReadSessionLogger
import org.jmrtd.lds.icao.ICAOCountry

/**
 * Database for getting document NFC chip information from, either from the server or from local compiled-in data.
 */
internal class DocumentDatabase {

    /** The connection to the server  */
    private val remoteDatabase: ServerDocumentMetadata

    /** Local database to use instead of an actual server for queries  */
    private val localDatabase: ClientDocumentMetadata?

    /**
     * Creates a DocumentDatabase.
     *
     * @param context the application context
     * @param readIDSession the current readIDSession, used to determine whether we should query a server or query
     * local data
     * @throws IllegalArgumentException if called with a ClientOnlyReadIDSession and there is no local document
     *         database. Add the ReadPro for Clients
     *         dependency to your project dependencies to add a document database to the app to pass this error.
     *         When called with a ClientServerReadIDSession no local database is needed.
     */
    @Throws(IllegalArgumentException::class)
    constructor(context: Context, readIDSession: ReadIDSession) {
        // One logger is shared by the server connection and the local metadata so both record to
        // the same read session.
        val readLog = ReadSessionLogger(context, readIDSession)
        remoteDatabase = ServerDocumentMetadata(readIDSession, readLog)
        // As in DeviceDatabase, the encrypted asset is loaded only when the server cannot be
        // queried. Asset or key IOExceptions become IllegalArgumentException.
        localDatabase = if (!remoteDatabase.canQuery()) {
            try {
                context.assets.open("metadata.enc", AssetManager.ACCESS_BUFFER).use { dbFile ->
                    val key = DatabaseKeyProvider.getKey(context)
                    ClientDocumentMetadata(dbFile, key, readLog)
                }
            } catch (e: IOException) {
                throw IllegalArgumentException("No database available for document info. For Client-Server: pass a valid ClientServerReadIDSession. For Client-Only: make sure you have added galtatia-mrtd-verifier-android to your dependencies.")
            }

        } else {
            null
        }
    }

    /**
     * Creates a DocumentDatabase with the given local database.
     *
     * @param context the application context, necessary so it can create a ReadSessionLogger
     * @param readIDSession the read session, necessary for the ReadSessionLogger
     * @param localDocumentDB the local document database
     */
    internal constructor(
        context: Context,
        localDocumentDB: ClientDocumentMetadata,
        readIDSession: ReadIDSession
    ) : this(
        localDocumentDB,
        ServerDocumentMetadata(
            readIDSession,
            ReadSessionLogger(context, readIDSession)
        )
    ) {
    }

    /**
     * Creates a DocumentDatabase, with the given connections.
     *
     * @param localDocumentDB the local document database
     * @param remoteDocumentDB the server document database
     */
    internal constructor(
        localDocumentDB: ClientDocumentMetadata,
        remoteDocumentDB: ServerDocumentMetadata
    ) {
        // Here both sources are always set. Every fetch still checks remoteDatabase.canQuery()
        // first, so the local database is used only when the server cannot be queried.
        this.localDatabase = localDocumentDB
        this.remoteDatabase = remoteDocumentDB
    }

    /**
     * Obtains the document record query and then calls [DocumentDatabase.deliverEdlLocation] when it is available.
     *
     * @param documentCode the document code
     * @param issuingCountry the issuing country
     * @param eDLVersion the version of the EDL
     * @param successHandler handles the result of the query
     */
    fun locateEdl(
        documentCode: String?,
        issuingCountry: String?,
        eDLVersion: Int,
        successHandler: SuccessHandler<DocNFCLocation?>
    ) {
        // EDL location and EDL chip support share fetchEdlRecord, so they always agree on
        // normalization and source selection.
        fetchEdlRecord(documentCode, issuingCountry, eDLVersion, SuccessHandler<DocumentRecord?> { res -> deliverEdlLocation(successHandler, res) })
    }

    /**
     * Obtains the document record query and then calls [DocumentDatabase.deliverEdlChipSupport] when it is available.
     *
     * @param documentCode the document code
     * @param issuingCountry the issuing country
     * @param eDLVersion the version of the EDL
     * @param successHandler handles the result of the query
     */
    fun getEdlChipSupport(
        documentCode: String?,
        issuingCountry: String?,
        eDLVersion: Int,
        successHandler: SuccessHandler<NFCChipSupport?>
    ) {
        fetchEdlRecord(documentCode, issuingCountry, eDLVersion, SuccessHandler<DocumentRecord?> { res -> deliverEdlChipSupport(successHandler, res) })
    }

    /**
     * Gets an ICAO document record.
     *
     * @param dateOfBirth the date of birth sent by the caller
     * @param dateOfExpiry the date of expiry sent by the caller
     * @param documentCode the document code
     * @param issuingCountry the issuing country
     * @param successHandler handles the result of the query
     */
    fun fetchIcaoRecord(
        documentCode: String?,
        issuingCountry: String?,
        dateOfBirth: String?,
        dateOfExpiry: String?,
        successHandler: SuccessHandler<DocumentRecord?>
    ) {
        // A null document code short-circuits to a null record before normalization or any query.
        // Callers then apply their own defaults.
        if (documentCode == null) {
            successHandler.onSuccess(null)
            return
        }
        // Normalization happens before choosing the source, so server and local lookups receive
        // identical keys, e.g. "p<" and "nld" become "P<" and "NLD".
        val docCode = normalizeDocumentCode(documentCode)
        val country = normalizeIssuingCountry(issuingCountry)
        if (remoteDatabase.canQuery()) {
            // Failures go to logIcaoError, which turns them into a null record, so successHandler
            // is called on both outcomes.
            remoteDatabase.queryIcaoDocumentMetadata(
                docCode,
                country,
                dateOfBirth,
                dateOfExpiry,
                successHandler
            ) { e -> logIcaoError(successHandler, e) }
        } else {
            // The local path completes synchronously on the calling thread, unlike the server
            // path.
            successHandler.onSuccess(queryIcaoRecord(dateOfBirth, dateOfExpiry, docCode, country))
        }
    }

    /**
     * Gets the ICAO document chip support.
     *
     * @param documentCode the document code
     * @param issuingCountry   the issuing country
     * @param successHandler   passed the document chip support
     */
    fun getChipSupport(
        documentCode: String?,
        issuingCountry: String?,
        dateOfBirth: String?,
        dateOfExpiry: String?,
        successHandler: SuccessHandler<NFCChipSupport?>
    ) {
        // A null record, null version or null chip support all surface as null here; unmapped
        // support types become UNKNOWN in toChipSupport.
        fetchIcaoRecord(documentCode, issuingCountry, dateOfBirth, dateOfExpiry, SuccessHandler<DocumentRecord?> { res -> deliverChipSupport(successHandler, res) })
    }

    /**
     * Gets the ICAO document location.
     *
     * @param documentCode the document code
     * @param issuingCountry   the issuing country
     * @param successHandler   passed the document chip location
     */
    fun getLocation(
        documentCode: String?,
        issuingCountry: String?,
        dateOfBirth: String?,
        dateOfExpiry: String?,
        successHandler: SuccessHandler<DocNFCLocation?>
    ) {
        fetchIcaoRecord(documentCode, issuingCountry, dateOfBirth, dateOfExpiry, SuccessHandler<DocumentRecord?> { res -> deliverLocation(successHandler, res) })
    }

    /**
     * Gets an EDL document record.
     *
     * @param documentCode the document code
     * @param issuingCountry the issuing country
     * @param eDLVersion the version of the EDL
     * @param successHandler handles the result of the query
     */
    fun fetchEdlRecord(
        documentCode: String?,
        issuingCountry: String?,
        eDLVersion: Int,
        successHandler: SuccessHandler<DocumentRecord?>
    ) {
        if (documentCode == null) {
            successHandler.onSuccess(null)
            return
        }
        val docCode = normalizeDocumentCode(documentCode)
        val country = normalizeIssuingCountry(issuingCountry)
        if (remoteDatabase.canQuery()) {
            // Failures go to logEdlError and surface as a null record.
            remoteDatabase.queryEdlDocumentMetadata(docCode, country, eDLVersion, successHandler) { e -> logEdlError(successHandler, e) }
        } else {
            // A synchronous local lookup keyed by the integer version rather than by dates.
            successHandler.onSuccess(queryEdlRecord(docCode, country, eDLVersion))
        }
    }

    /**
     * ICAO document record query failed, log the exception and return null.
     *
     * @param successHandler handles the result of the query
     * @param e the failure
     */
    private fun logIcaoError(successHandler: SuccessHandler<DocumentRecord?>, e: Throwable) {
        Log.w("DocumentDB", "Failed to get ICAO document info from server, returning null", e)
        successHandler.onSuccess(null)
    }

    /**
     * EDL document record query failed, log the exception and return null.
     *
     * @param successHandler handles the result of the query
     * @param e the failure
     */
    private fun logEdlError(successHandler: SuccessHandler<DocumentRecord?>, e: Throwable) {
        Log.w("DocumentDB", "Failed to get EDL document info from server, returning null", e)
        successHandler.onSuccess(null)
    }

    /**
     * Get the ICAO document chip info from the local database.
     *
     * @param dateOfBirth the date of birth sent by the caller
     * @param dateOfExpiry the date of expiry sent by the caller
     * @param documentCode normalized document code
     * @param issuingCountry normalized issuing country
     * @return the result of the search
     */
    private fun queryIcaoRecord(
        dateOfBirth: String?,
        dateOfExpiry: String?,
        documentCode: String?,
        issuingCountry: String?
    ): DocumentRecord? {
        // Parameter order differs between this method and getMetadata: dates come first here, code
        // and country first there.
        return localDatabase?.getMetadata(documentCode, issuingCountry, dateOfBirth, dateOfExpiry)
    }

    /**
     * Get the EDL document chip info from the local database.
     *
     * @param documentCode normalized document code
     * @param issuingCountry normalized issuing country
     * @param eDLVersion the version of the EDL
     * @return the result of the search
     */
    private fun queryEdlRecord(
        documentCode: String?,
        issuingCountry: String?,
        eDLVersion: Int
    ): DocumentRecord? {
        return localDatabase?.getMetadataByNumber(documentCode, issuingCountry, eDLVersion)
    }

    /**
     * Pass the document location onto the successHandler.
     *
     * @param successHandler the handler of the search result
     * @param record the search result
     */
    private fun deliverLocation(
        successHandler: SuccessHandler<DocNFCLocation?>,
        record: DocumentRecord?
    ) {
        successHandler.onSuccess(toLocation(record))
    }

    /**
     * Pass the EDL document location onto the successHandler.
     *
     * @param successHandler the handler of the search result
     * @param record the search result
     */
    private fun deliverEdlLocation(
        successHandler: SuccessHandler<DocNFCLocation?>,
        record: DocumentRecord?
    ) {
        successHandler.onSuccess(toLocation(record))
    }

    /**
     * Pass the document chip support onto the successHandler.
     *
     * @param successHandler the handler of the search result
     * @param record the search result
     */
    private fun deliverChipSupport(
        successHandler: SuccessHandler<NFCChipSupport?>,
        record: DocumentRecord?
    ) {
        successHandler.onSuccess(toChipSupport(record))
    }

    /**
     * Pass the EDL document chip support onto the successHandler.
     *
     * @param successHandler the handler of the search result
     * @param record the search result
     */
    private fun deliverEdlChipSupport(
        successHandler: SuccessHandler<NFCChipSupport?>,
        record: DocumentRecord?
    ) {
        successHandler.onSuccess(toChipSupport(record))
    }

    /**
     * Converts a [DocumentRecord] to a [DocNFCLocation]
     *
     * @param record the document record
     * @return the document NFC location
     */
    private fun toLocation(record: DocumentRecord?): DocNFCLocation? {
        // Any missing level (record, version or read location) yields null, which lets the manager
        // pick its fallback.
        if (record == null) return null
        val version = record.version ?: return null
        val type = version.readLocation ?: return null
        when (type) {
            ReadLocationInfo.PASSPORT_FRONT_LOW -> {
                return DocNFCLocation.PASSPORT_FRONT_LOW
            }
            ReadLocationInfo.PASSPORT_FRONT_MIDDLE -> {
                return DocNFCLocation.PASSPORT_FRONT_MIDDLE
            }
            ReadLocationInfo.PASSPORT_INNER_BACK_MIDDLE -> {
                return DocNFCLocation.PASSPORT_INNER_BACK_MIDDLE
            }
            ReadLocationInfo.ID_MIDDLE -> {
                return DocNFCLocation.ID_CARD
            }
            ReadLocationInfo.DL_MIDDLE -> {
                return DocNFCLocation.EDL
            }
            else -> {
                // Read locations without a DocNFCLocation counterpart give null, not a default.
                return null
            }
        }
    }

    /**
     * Normalizes a document code.
     *
     * @param documentCode a document code
     * @return the normalized document code
     */
    private fun normalizeDocumentCode(documentCode: String): String {
        // Validation only logs. Invalid codes are still returned uppercased and used for the
        // query. The regex must match the whole string: "P<" and "ID" pass, while "X1" or "P" log
        // a warning.
        val codeInUppercase = documentCode.uppercase(Locale.ROOT)
        if (codeInUppercase.length != 2 || !codeInUppercase.matches("^[ACDIPV][0-9A-Z<]".toRegex())) {
            Log.w("DocumentDB", "Invalid document code: $documentCode")
        }
        return codeInUppercase
    }

    /**
     * Converts a [DocumentRecord] to a [NFCChipSupport]
     *
     * @param record the document record
     * @return the document chip support
     */
    private fun toChipSupport(record: DocumentRecord?): NFCChipSupport? {
        // Unlike toLocation, an unrecognised support type maps to UNKNOWN rather than null. Only
        // missing data produces null.
        if (record == null) return null
        val version = record.version ?: return null
        val type = version.chipSupport ?: return null
        when (type) {
            SupportType.SUPPORTED -> {
                return NFCChipSupport.SUPPORTED
            }
            SupportType.NO_CHIP -> {
                return NFCChipSupport.NO_NFC_CHIP
            }
            SupportType.UNSUPPORTED -> {
                return NFCChipSupport.UNSUPPORTED
            }
            SupportType.UNKNOWN -> {
                return NFCChipSupport.UNKNOWN
            }
            else -> {
                return NFCChipSupport.UNKNOWN
            }
        }
    }

    /**
     * Normalizes a three letter issuing country ID.
     *
     * @param issuingCountry an issuing country code
     * @return the normalized country
     */
    private fun normalizeIssuingCountry(issuingCountry: String?): String? {
        // A null country stays null and is passed on as such to either source.
        if (issuingCountry == null) return null
        var countryInUppercase = issuingCountry.uppercase(Locale.ROOT)
        // Codes not exactly three characters long are logged and returned uppercased as-is,
        // without an ICAOCountry lookup.
        if (countryInUppercase.length != 3) {
            Log.w("DocumentDB", "Invalid issuing country alpha 3 code length: $issuingCountry")
        } else {
            try {
                // Three-character codes are replaced by the alpha-3 code ICAOCountry reports.
                // Unknown codes throw, are logged, and keep their uppercased form.
                val icaoCountry = ICAOCountry.getInstance(countryInUppercase)
                val issuingCountryCode = icaoCountry.toAlpha3Code()
                countryInUppercase = issuingCountryCode
            } catch (ex: IllegalArgumentException) {
                Log.w("DocumentDB", "Unknown issuing country alpha 3 code: $issuingCountry")
            }
        }
        return countryInUppercase
    }
}
