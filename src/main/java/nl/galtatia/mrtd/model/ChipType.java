package nl.galtatia.mrtd.model;

/**
 * NFC technologies a tag offers; the names are the simple names of android.nfc.tech classes.
 */
public enum ChipType {
    IsoDep, NfcA, NfcB, NfcF, NfcV, Ndef, NdefFormatable, NfcBarcode, MifareClassic, MifareUltralight, Unknown
}
