package com.pelmelin.core.results

/**
 * Where the chip of a document is, as the instruction animations show it.
 */
enum class DocumentNFCLocation {
    ID_CARD_BACK_TOP_RIGHT,
    ID_CARD_BACK_BOTTOM_CENTRAL,
    PASSPORT_FRONT_BOTTOM_LEFT,
    PASSPORT_FRONT_LOW,
    PASSPORT_INNER_BACK_MIDDLE,
    MRZ_LINE_BOTTOM_EU
}
