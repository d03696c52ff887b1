/*
 * Builds a MetadataDB from the bundled asset metadata.enc. The asset is decrypted on the fly
 * through a CipherInputStream, using a cipher keyed with the text DatabaseKeyProvider returns.
 */
package nl.galtatia.nfcjmrtd

import android.content.Context
import java.io.IOException
import java.security.GeneralSecurityException
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import nl.galtatia.docmetadata.MetadataDB
import nl.galtatia.nfcjmrtd.utils.CryptoUtil
import nl.galtatia.nfclocation.DatabaseKeyProvider

/**
 * Opens the document database bundled with the app (the asset metadata.enc).
 */
class MetadataDBProvider(private val context: Context) {

    @Throws(GeneralSecurityException::class, IOException::class)
    fun openMetadataDB(): MetadataDB {
        val cipher = CryptoUtil.createCipher(Cipher.DECRYPT_MODE, DatabaseKeyProvider.getKey(context))
        // use closes the asset stream as soon as the MetadataDB constructor returns, so the
        // database must read everything it needs while it is being constructed.
        return context.assets.open("metadata.enc").use { MetadataDB(CipherInputStream(it, cipher)) }
    }
}
