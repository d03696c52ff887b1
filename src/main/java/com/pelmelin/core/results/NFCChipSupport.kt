package com.pelmelin.core.results

/**
 * Whether a document carries a readable chip: the chip-location library's own type.
 */
typealias NFCChipSupport = nl.galtatia.mrtd.model.NFCChipSupport
