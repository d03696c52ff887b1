package nl.galtatia.iddoc.connector.api

import nl.galtatia.mrtd.util.ErrorHandler
import nl.galtatia.mrtd.util.SuccessHandler

/**
 * A session that can ask the server for device and document metadata. The document info is a
 * serialized metadata database.
 */
interface MetadataRetriever {
    fun getDeviceNFCLocation(manufacturer: String, model: String, successHandler: SuccessHandler<Int?>, errorHandler: ErrorHandler)

    fun getICAODocumentInfo(documentCode: String?, issuingCountry: String?, dateOfBirth: String?, dateOfExpiry: String?,
                            successHandler: SuccessHandler<ByteArray>, errorHandler: ErrorHandler)

    fun getEDLDocumentInfo(documentCode: String?, issuingCountry: String?, version: String,
                           successHandler: SuccessHandler<ByteArray>, errorHandler: ErrorHandler)
}
