/*
 * Loads a document metadata database from a stream once, at construction, and answers lookups
 * against it as records marked as coming from the client. An empty version string means the stream
 * is read as is. Otherwise the stream is decrypted as MetadataDB reads it. Both query methods
 * share createMetadata, which stamps each result with the database's creation time and passes it
 * to the optional logger.
 */
package nl.galtatia.nfclocation

import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import nl.galtatia.docmetadata.DocumentVersion
import nl.galtatia.docmetadata.MetadataDB
import nl.galtatia.mrtd.model.DocumentMetadata
import nl.galtatia.nfcjmrtd.ReadSessionLogger
import nl.galtatia.nfcjmrtd.utils.CryptoUtil

class ClientDocumentMetadata @Throws(IOException::class) constructor(
        inputStream: InputStream,
        version: String,
        private val callback: ReadSessionLogger?) {

    /**
     * Cipher setup errors are rethrown as IOException, so callers handle bad input and failed
     * decryption as the same exception type that the constructor declares.
     */
    private val metadataDb: MetadataDB = try {
        if (version.isEmpty()) {
            MetadataDB(inputStream)
        } else {
            // CipherInputStream decrypts while MetadataDB reads, so the whole database is never
            // held in encrypted form in memory.
            val c = CryptoUtil.createCipher(Cipher.DECRYPT_MODE, version)
            MetadataDB(CipherInputStream(inputStream, c))
        }
    } catch (e: GeneralSecurityException) {
        throw IOException("Could not decrypt database", e)
    }

    fun getMetadata(issuer: String?, type: String?, variant: String?, version: String?): DocumentRecord {
        return createMetadata(metadataDb.getDocumentVersion(issuer, type, variant, version))
    }

    fun getMetadataByNumber(issuer: String?, type: String?, number: Int): DocumentRecord {
        return createMetadata(metadataDb.getDocumentVersion(issuer, type, number))
    }

    /**
     * The version may be null, and a record is still built and logged in that case.
     */
    private fun createMetadata(version: DocumentVersion?): DocumentRecord {
        val metadata = DocumentRecord(
                DocumentMetadata.Source.CLIENT,
                metadataDb.creationTimeStamp,
                version)
        if (callback != null) {
            // Each lookup is logged and the log is sent at once, before the record is returned.
            callback.logDocumentMetadata(metadata)
            callback.sendLog()
        }
        return metadata
    }
}
