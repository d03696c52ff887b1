package com.pelmelin.core.configuration

/**
 * The kinds of document the screens tell apart. The names form stored preference keys, so they
 * must not be renamed.
 */
enum class InternalDocumentType {
    PASSPORT,
    IDENTITY_CARD_TD1,
    IDENTITY_CARD_TD2,
    CNIS,
    EU_DRIVING_LICENCE,
    DRIVING_LICENCE
}
