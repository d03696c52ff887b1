package com.gbgroup.idscan.bento.enterprice.journey

/**
 * A step the server asks the journey to take next.
 */
enum class Action {
    FRONT_SIDE,
    BACK_SIDE,
    PROOF_OF_ADDRESS,
    SELFIE,
    ADDRESS,
    NFC,

    /** No step remains: the journey has its result. */
    NONE
}
