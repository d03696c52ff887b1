package com.wellenix.mjcs.scanner

/** Why a scanner ended without a capture: [error] is the code, [message] the reason. */
data class ScannerError(val error: Int, val message: String)
