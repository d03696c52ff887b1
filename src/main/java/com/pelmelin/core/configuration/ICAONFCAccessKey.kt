package com.pelmelin.core.configuration

/**
 * The ICAO basic access key: document number, date of birth and date of expiry as printed in the
 * MRZ (dates in the flow's DateFormat).
 */
class ICAONFCAccessKey(
    val documentNumber: String,
    val dateOfBirth: String,
    val dateOfExpiry: String,
    documentType: DocumentType
) : NFCAccessKey(documentType)
