package nl.galtatia.nfclocation

import android.content.Context
import java.io.IOException

/**
 * Gives the key text the bundled device and document databases were made with: the version of the
 * databases, shipped beside them as the asset `dbversion` (its first line).
 */
internal object DatabaseKeyProvider {

    @Throws(IOException::class)
    fun getKey(context: Context): String {
        return context.assets.open("dbversion").bufferedReader().use { it.readLine() }?.trim()
            ?: throw IOException("Empty database version")
    }
}
