package nl.galtatia.iddoc.connector.model

import org.json.JSONObject

/**
 * An NFC session that writes its own record into a serialized session.
 */
interface NFCSessionJsonWriter {
    fun writeTo(json: JSONObject)
}
