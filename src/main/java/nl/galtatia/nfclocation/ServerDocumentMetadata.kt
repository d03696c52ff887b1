package nl.galtatia.nfclocation

import java.io.ByteArrayInputStream
import java.io.IOException
import nl.galtatia.docmetadata.DocumentVersion
import nl.galtatia.docmetadata.MetadataDB
import nl.galtatia.iddoc.connector.api.MetadataRetriever
import nl.galtatia.mrtd.model.DocumentMetadata
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.ErrorHandler
import nl.galtatia.mrtd.util.SuccessHandler
import nl.galtatia.nfcjmrtd.ReadSessionLogger

/**
 * Fetches a serialized MetadataDB through the session and parses it when the bytes arrive.
 */
class ServerDocumentMetadata(private val session: ReadIDSession, private val callback: ReadSessionLogger?) {
    fun canQuery(): Boolean {
        return session is MetadataRetriever
    }

    fun queryIcaoDocumentMetadata(
            issuer: String?,
            type: String?,
            variant: String?,
            version: String?,
            successHandler: SuccessHandler<DocumentRecord?>,
            errorHandler: ErrorHandler) {
        // Throws IllegalStateException if the session is not a MetadataRetriever. The cast below
        // relies on this check.
        check(canQuery()) { "Only call getICAODocumentMetadata() when canQuery() returns true!" }
        val sessionRetriever = session as MetadataRetriever
        sessionRetriever.getICAODocumentInfo(issuer, type, variant, version,
                { bytes -> handleIcaoResponse(issuer, type, variant, version, successHandler, this, errorHandler, bytes) },
                errorHandler
        )
    }

    private fun handleIcaoResponse(
            issuer: String?,
            type: String?,
            variant: String?,
            version: String?,
            successHandler: SuccessHandler<DocumentRecord?>,
            metadata: ServerDocumentMetadata,
            errorHandler: ErrorHandler,
            bytes: ByteArray) {

        // Only IOException is routed to errorHandler. Other exceptions from parsing or from
        // successHandler are not caught here.
        try {
            val db = MetadataDB(ByteArrayInputStream(bytes))
            successHandler.onSuccess(metadata.createMetadata(db, db.getDocumentVersion(issuer, type, variant, version)))
        } catch (e: IOException) {
            errorHandler.onError(e)
        }
    }

    fun queryEdlDocumentMetadata(
            issuer: String?,
            type: String?,
            version: Int,
            successHandler: SuccessHandler<DocumentRecord?>,
            errorHandler: ErrorHandler) {
        check(canQuery()) { "Only call getEDLDocumentMetadata() when canQuery() returns true!" }
        val sessionRetriever = session as MetadataRetriever
        // The number goes to the server as text, but the downloaded database is queried with the
        // Int.
        sessionRetriever.getEDLDocumentInfo(issuer, type, version.toString(),
                { bytes -> handleEdlResponse(issuer, type, version, successHandler, this, errorHandler, bytes) },
                errorHandler
        )
    }

    private fun handleEdlResponse(
            issuer: String?,
            type: String?,
            version: Int,
            successHandler: SuccessHandler<DocumentRecord?>,
            metadata: ServerDocumentMetadata,
            errorHandler: ErrorHandler,
            bytes: ByteArray
    ) {

        try {
            val db = MetadataDB(ByteArrayInputStream(bytes))
            successHandler.onSuccess(metadata.createMetadata(db, db.getDocumentVersion(issuer, type, version)))
        } catch (e: IOException) {
            errorHandler.onError(e)
        }
    }

    /**
     * The record carries the downloaded database's creation timestamp. When a callback exists,
     * each record is logged and the log is sent.
     */
    private fun createMetadata(db: MetadataDB, version: DocumentVersion): DocumentRecord {
        val metadata = DocumentRecord(
                DocumentMetadata.Source.SERVER,
                db.creationTimeStamp,
                version)
        if (callback != null) {
            callback.logDocumentMetadata(metadata)
            callback.sendLog()
        }
        return metadata
    }

}
