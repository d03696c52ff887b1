package com.pelmelin.core.configuration

/**
 * How much of the read data the result page shows: everything, a simple subset, or none.
 */
enum class NFCResultDataMode {
    ALL,
    SIMPLE,
    NONE
}
