package com.pelmelin.core.configuration

/**
 * When a failed chip read falls back to scanning the document: always both sides, or only for
 * documents other than passports.
 */
enum class VIZFallbackMode {
    ALWAYS_SCAN_BOTH_SIDES,
    SCAN_BOTH_SIDES_IF_REQUIRED
}
