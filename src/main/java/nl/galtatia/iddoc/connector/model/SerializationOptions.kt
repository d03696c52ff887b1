package nl.galtatia.iddoc.connector.model

/**
 * What a serialized session may hold: without OCR, the MRZ and QR code read optically are left out.
 */
fun interface SerializationOptions {
    fun includesOcr(): Boolean
}
