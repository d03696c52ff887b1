package com.pelmelin.core.configuration

/**
 * The document an access key opens, with the kind of document the screens show for it.
 */
enum class DocumentType(val internalDocumentType: InternalDocumentType) {
    PASSPORT(InternalDocumentType.PASSPORT),
    IDENTITY_CARD_TD1(InternalDocumentType.IDENTITY_CARD_TD1)
}
