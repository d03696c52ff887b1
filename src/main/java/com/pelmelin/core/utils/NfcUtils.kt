package com.pelmelin.core.utils

/**
 * The device's NFC adapter: the reading library's own provider.
 */
typealias NfcUtils = nl.galtatia.nfcjmrtd.utils.NfcAdapterProvider
