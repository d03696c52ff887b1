package com.pelmelin.core.configuration

/**
 * What opens a document's chip, and which document it is for.
 */
abstract class NFCAccessKey(val documentType: DocumentType)
