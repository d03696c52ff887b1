package com.pelmelin.core.results

/**
 * The screens a failure can be reported on.
 */
enum class Screen {
    NFC_ANIMATION,
    NFC_READ,
    NFC_RESULT
}
