package nl.galtatia.logging.data;

/**
 * A tag technology of the chip, as logged.
 */
public enum ChipType {
    ISO_DEP, NFC_A, NFC_B, NFC_F, NFC_V, NDEF, NDEF_FORMATABLE, NFC_BARCODE, MIFARE_CLASSIC, MIFARE_ULTRA_LIGHT, UNKNOWN
}
