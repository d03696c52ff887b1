package nl.galtatia.nfclocation

/**
 * Where the chip of a document is, for the instruction shown before reading.
 */
enum class DocNFCLocation {
    PASSPORT_FRONT_LOW,
    PASSPORT_FRONT_MIDDLE,
    PASSPORT_INNER_BACK_MIDDLE,
    ID_CARD,
    EDL
}
