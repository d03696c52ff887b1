package com.wellenix.mjcs.scanner

/** TEMP (issue B's contract) */
data class ScannerError(val error: Int, val message: String)
