package com.pelmelin.core.configuration

/**
 * What is known of the document before its chip is read; it keys the chip location and chip
 * support lookups. An EU driving licence is known by its EDL version instead of its dates.
 */
class DocumentInfo(
    val documentCode: String?,
    val issuingCountry: String?,
    val dateOfBirth: String? = null,
    val dateOfExpiry: String? = null,
    val eDLVersion: String? = null
)
