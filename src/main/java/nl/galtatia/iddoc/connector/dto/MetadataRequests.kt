package nl.galtatia.iddoc.connector.dto

/** Body of the device NFC antenna location request. */
data class DeviceNFCLocationRequest(val manufacturer: String, val model: String)

/** Body of the ICAO document information request. */
data class ICAODocumentInfoRequest(val documentCode: String?, val issuingCountry: String?, val dateOfBirth: String?, val dateOfExpiry: String?)

/** Body of the EU driving licence information request. */
data class EDLDocumentInfoRequest(val documentCode: String?, val issuingCountry: String?, val version: String)
