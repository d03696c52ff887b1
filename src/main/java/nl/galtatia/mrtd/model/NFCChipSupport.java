package nl.galtatia.mrtd.model;

/**
 * Whether a document type carries an NFC chip that can be read.
 */
public enum NFCChipSupport {
    SUPPORTED, NO_NFC_CHIP, UNSUPPORTED, UNKNOWN
}
