package nl.galtatia.iddoc.connector.model

import android.util.Base64
import android.util.Log

import java.io.ByteArrayInputStream
import java.security.GeneralSecurityException
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import nl.galtatia.mrtd.model.DGsEnum

import org.jmrtd.Util
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * JSON utilities
 *
 */
internal object JsonUtils {

    /**
     * Add array if not empty to the json object.
     *
     * @param jsonObject the object
     * @param label field label
     * @param array the array to add
     * @return the modified object
     */
    fun putNonEmptyArray(
        jsonObject: JSONObject?,
        label: String,
        array: JSONArray?
    ): JSONObject? {
        // An empty array counts as absent, so the label is never written with `[]`. A null
        // `jsonObject` comes back as null on both branches.
        return if (!isEmptyArray(array)) {
            putArray(jsonObject, label, array)
        } else {
            jsonObject
        }
    }

    /**
     * Add JSON object to the json object.
     *
     * @param jsonObject    the object
     * @param label         field label
     * @param value         the object to add
     * @return the object
     */
    fun putObject(jsonObject: JSONObject?, label: String, value: JSONObject?): JSONObject? {
        // A null target is checked before the label, so a null object with an empty label returns
        // null instead of throwing.
        if (jsonObject == null) return null
        require(label.isNotEmpty()) { "Label is empty" }
        return if (value != null) {
            jsonObject.put(label, value)
        } else {
            jsonObject
        }
    }

    /**
     * Add JSON object to the json object if not empty.
     *
     * @param jsonObject    the object
     * @param label         field label
     * @param value         the object to add
     * @return the modified object
     */
    fun putNonEmptyObject(
        jsonObject: JSONObject?,
        label: String,
        value: JSONObject?
    ): JSONObject? {
        // Here the label is checked first, so an empty label throws even when `jsonObject` is
        // null. An object whose fields are all null is skipped, like a missing one.
        require(label.isNotEmpty()) { "Label is empty" }
        return if (isEmptyObject(value)) {
            jsonObject
        } else {
            jsonObject?.put(label, value)
        }
    }

    /**
     * Add string representation of value to json object.
     *
     * @param jsonObject    the object
     * @param label         field label
     * @param value         value
     * @return the modified object or null if `jsonObject` or `value` is null
     */
    fun putStringValue(jsonObject: JSONObject?, label: String, value: Any?): JSONObject? {
        // Unlike the other put helpers, a null value returns null rather than the unchanged
        // object. The label is checked only when both are non-null.
        return if (jsonObject == null || value == null) {
            null
        } else {
            require(label.isNotEmpty()) { "Label is empty" }
            jsonObject.put(label, value.toString())
        }
    }

    /**
     * The typed put helpers share one rule: a null target gives null, and a null value leaves the
     * target untouched.
     */
    fun putArray(jsonObject: JSONObject?, label: String, array: JSONArray?): JSONObject? {
        if (jsonObject == null) return null
        require(label.isNotEmpty()) { "Label is empty" }
        return if (array != null) {
            jsonObject.put(label, array)
        } else {
            jsonObject
        }
    }

    fun putLong(jsonObject: JSONObject?, label: String, value: Long?): JSONObject? {
        if (jsonObject == null) return null
        require(label.isNotEmpty()) { "Label is empty" }
        return if (value != null) {
            jsonObject.put(label, value)
        } else {
            jsonObject
        }
    }

    fun putInt(jsonObject: JSONObject?, label: String, value: Int?): JSONObject? {
        if (jsonObject == null) return null
        require(label.isNotEmpty()) { "Label is empty" }
        return if (value != null) {
            jsonObject.put(label, value)
        } else {
            jsonObject
        }
    }

    fun putBoolean(jsonObject: JSONObject?, label: String, value: Boolean?): JSONObject? {
        if (jsonObject == null) return null
        require(label.isNotEmpty()) { "Label is empty" }
        return if (value != null) {
            jsonObject.put(label, value)
        } else {
            jsonObject
        }
    }

    fun putString(jsonObject: JSONObject?, label: String, value: String?): JSONObject? {
        if (jsonObject == null) return null
        require(label.isNotEmpty()) { "Label is empty" }
        return if (value != null) {
            jsonObject.put(label, value)
        } else {
            jsonObject
        }
    }

    /**
     * Check if JSON array is null or empty.
     *
     * @param array JSON array
     * @return true if array is null or empty
     */
    fun isEmptyArray(array: JSONArray?): Boolean {
        return array == null || array.length() == 0
    }

    /**
     * Check if JSON object is null or only has `null` fields.
     *
     * @param jsonObject JSON object
     * @return true if object is null or only contains null values
     */
    fun isEmptyObject(jsonObject: JSONObject?): Boolean {
        if (jsonObject == null) {
            return true
        }
        // `isNull` is true for `JSONObject.NULL`, so only such fields count as empty. A nested
        // `{}` is not null and makes the object non-empty.
        for (key in jsonObject.keys()) {
            if (!jsonObject.isNull(key)) {
                return false
            }
        }
        return true
    }

    /**
     * Convert JSON object to set of DG enums. String values are uppercased.
     *
     * @receiver the JSON object
     * @param fieldName field name
     * @return the set
     */
    fun JSONObject.readDgSet(fieldName: String): Set<DGsEnum> {
        // `getJSONArray` throws `JSONException` when the field is missing or is not an array. Bad
        // entries are skipped one by one instead.
        val readDGs = getJSONArray(fieldName)
        val decodedDGs: MutableSet<DGsEnum> = hashSetOf()
        for (dgIndex in 0 until readDGs.length()) {
            val dgName = readDGs.getString(dgIndex)
            if (dgName == null) {
                Log.i("JSONUtils", "Ignoring DG filter entry: null")
                continue
            }
            val dgNameUpperCase = dgName.uppercase(Locale.getDefault())
            // Names without the "DG" prefix, or with no matching `DGsEnum` constant, are logged
            // and dropped, so one unknown name never fails the whole read. Duplicates collapse in
            // the set.
            if (!dgNameUpperCase.startsWith("DG")) {
                Log.i("JSONUtils", "Ignoring DG filter entry: $dgNameUpperCase")
            } else {
                try {
                    decodedDGs.add(DGsEnum.valueOf(dgNameUpperCase))
                } catch (e: IllegalArgumentException) {
                    Log.i("JSONUtils", "Ignoring DG entry: $dgNameUpperCase", e)
                }
            }
        }
        return decodedDGs
    }

    /**
     * Read certificate from JSON object.
     *
     * @receiver JSON object
     * @param fieldName field name to read
     * @return the certificate or `null`
     */
    fun JSONObject.readCertificate(fieldName: String): Certificate? {
        try {
            // `isNull` covers both a missing key and JSON null, and both return null without
            // building a factory.
            if (!isNull(fieldName)) {
                val certificateFactory: CertificateFactory = Util.getCertificateFactory("X509")
                return certificateFactory.generateCertificate(
                    ByteArrayInputStream(Base64.decode(getString(fieldName), Base64.DEFAULT))
                )
            }
        } catch (e: JSONException) {
            // No key present in configuration
            Log.i("JSONUtils", "No public key present in configuration", e)
        } catch (e: GeneralSecurityException) {
            // Unparsable public key
            Log.i("JSONUtils", "Could not parse public key in configuration", e)
        }
        return null
    }

    fun readString(jsonObject: JSONObject, key: String): String? {
        // Testing `isNull` first lets a missing or null value map to Kotlin null instead of the
        // `""` that `optString` would give.
        if (jsonObject.isNull(key)) {
            return null
        }
        return jsonObject.optString(key)
    }

    fun readInteger(jsonObject: JSONObject, key: String): Int? {
        // Testing `isNull` first keeps a missing value apart from 0. A present but non-numeric
        // value still yields 0 from `optInt`.
        if (jsonObject.isNull(key)) {
            return null
        }
        return jsonObject.optInt(key)
    }

    /**
     * Read date field as [Date].
     *
     * @receiver JSON object
     * @param fieldName     date field
     * @throws JSONException if field cannot be read
     * @return the date or `null`
     */
    @Throws(JSONException::class)
    fun JSONObject.readDate(fieldName: String): Date? {
        val dateString = optString(fieldName)
        if (isNull(fieldName) || dateString.isEmpty()) {
            return null
        }
        // The `Z` pattern letter expects an RFC 822 offset, so a trailing "Z" becomes "+0000". For
        // example, "yyyy-MM-ddTHH:mm:ssZ" becomes "yyyy-MM-ddTHH:mm:ss.000+0000".
        var cleanedDateString = dateString.replace("Z", "+0000")
        if (!cleanedDateString.contains(".")) {
            try {
                // Index 19 is where the seconds end. Strings shorter than 19 characters throw, and
                // are reported as `JSONException`. Any "." anywhere in the string skips this
                // insertion.
                cleanedDateString = cleanedDateString.substring(0, 19) +
                    ".000" + cleanedDateString.substring(19)
            } catch (e: IndexOutOfBoundsException) {
                throw JSONException("Unable to parse date $cleanedDateString")
            }
        }
        return try {
            // A fresh instance per call avoids sharing a `SimpleDateFormat`, which is not
            // thread-safe, between callers.
            val simpleDateFormat = SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                Locale.getDefault()
            )
            simpleDateFormat.parse(cleanedDateString)
        } catch (e: ParseException) {
            throw JSONException("Unable to parse date $cleanedDateString")
        }
    }

    /**
     * A null collection gives null and an empty one gives an empty array. Null entries are
     * dropped, so indices can shift.
     */
    fun toJsonArray(collection: Collection<*>?): JSONArray? {
        if (collection == null) {
            return null
        }
        return JSONArray().also {
            for (entry in collection) {
                if (entry != null) {
                    it.put(entry)
                }
            }
        }
    }
}
