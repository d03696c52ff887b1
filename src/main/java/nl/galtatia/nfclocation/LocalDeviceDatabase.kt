package nl.galtatia.nfclocation

import android.util.Base64
import android.util.Log
import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.util.Arrays
import java.util.Locale
import javax.crypto.Mac
import nl.galtatia.nfcjmrtd.utils.CryptoUtil

/**
 * Holds a lookup index read once from the stream. Each query is hashed with a MAC keyed by
 * `version`, and the hash selects and unmasks an index entry.
 */
class LocalDeviceDatabase(inputStream: InputStream, version: String) {

    private var mac: Mac
    private var locationIndexes: Map<String, Int>

    init {
        try {
            // The index is read before the MAC is created, so the stream has already been consumed
            // even if MAC creation fails.
            locationIndexes = loadIndex(inputStream)
            mac = CryptoUtil.createMac(version)
        } catch (e: GeneralSecurityException) {
            throw IllegalStateException("Could not create device database because of crypto problem", e)
        }
    }

    /**
     * Uppercasing (in the root locale, so "i" stays "I" whatever the device's language) makes
     * lookups ignore the case of the inputs. Both parts are joined with one space, e.g. "ACME X1".
     */
    private fun normalizeQuery(manufacturer: String?, product: String?): String? {
        return if (manufacturer == null) {
            null
        } else if (product != null) {
            val upperManufacturer = manufacturer.uppercase(Locale.ROOT)
            val upperProduct = product.uppercase(Locale.ROOT)
            "$upperManufacturer $upperProduct"
        } else {
            manufacturer.uppercase(Locale.ROOT)
        }
    }

    /**
     * A null manufacturer always gives null. Otherwise "MANUFACTURER PRODUCT" is tried first, then
     * the manufacturer alone.
     */
    fun lookup(manufacturer: String?, product: String?): DeviceNFCLocation? {
        if (manufacturer == null) {
            return null
        } else if (product != null) {
            /* First try to look up location using both the manufacturer and product. */
            val q = normalizeQuery(manufacturer, product) ?: return null
            val ret = lookupHashed(q)
            if (ret != null) {
                return ret
            }
        }

        /* Manufacturer + product lookup failed. Let's try the manufacturer only. */
        val q = normalizeQuery(manufacturer, null) ?: return null
        return lookupHashed(q)
    }

    private fun lookupHashed(q: String): DeviceNFCLocation? {
        var ret: DeviceNFCLocation? = null
        try {
            // doFinal resets the MAC, so the same instance serves every query.
            val encryptedQuery = mac.doFinal(q.toByteArray())
            if (encryptedQuery == null || encryptedQuery.size < 16) {
                Log.w("LocalDeviceDB", "Query string hashed length either null or the length is less than 16")
            } else {
                // The first 15 bytes form the index key, which base64-encodes to exactly 20
                // characters with no padding.
                val body = Arrays.copyOf(encryptedQuery, 15)
                val bodyBase64 = Base64.encodeToString(body, Base64.NO_WRAP)
                // Byte 15 is the XOR mask. Sign extension from toInt is harmless because
                // decodeLocation keeps only the low 8 bits.
                val key = encryptedQuery[15].toInt()
                ret = decodeLocation(bodyBase64, key)
            }
        } catch (e: IllegalStateException) {
            Log.w("LocalDeviceDB", "Problem encrypting query", e)
        }
        return ret
    }

    /**
     * Read in the index: A dictionary (stored in HashMap) between a base64 encoded
     * hashed part and the index part for decoding the location.
     * @param inputStream Stream containing the CSV Index
     * @return A map with the base64 hashes and the index
     */
    private fun loadIndex(inputStream: InputStream): MutableMap<String, Int> {
        val elements: MutableMap<String, Int> = HashMap()
        try {
            // Lines that are malformed or non-numeric are skipped. A repeated key keeps the last
            // value, and fields after the second are ignored.
            inputStream.bufferedReader().forEachLine { line ->
                val indexLine = line.split(",")
                try {
                    elements[indexLine[0]] = indexLine[1].toInt()
                } catch (oobEx: IndexOutOfBoundsException) {
                    Log.w("LocalDeviceDB", "Error with index out of bounds", oobEx)
                } catch (fEx: NumberFormatException) {
                    Log.w("LocalDeviceDB", "Error parsing integer", fEx)
                }
            }
        } catch (e: IOException) {
            // A read error keeps the entries loaded so far.
            Log.w("LocalDeviceDB", "Error reading file content", e)
        }
        return elements
    }

    private fun decodeLocation(body: String, key: Int): DeviceNFCLocation? {
        return try {
            val locationEncrypted = locationIndexes[body] ?: return null
            // Example: stored 3 with mask 5 gives 3 xor 5 = 6.
            val locationRaw = (locationEncrypted xor key).toByte()
            DeviceNFCLocation.locationAtIndex(locationRaw.toInt())
        } catch (fEx: NumberFormatException) {
            Log.w("LocalDeviceDB", "Error with parsing string to number", fEx)
            null
        }
    }
}
