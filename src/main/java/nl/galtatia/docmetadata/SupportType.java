package nl.galtatia.docmetadata;

/**
 * Whether a document version has a chip that can be read.
 */
public enum SupportType {
    SUPPORTED, NO_CHIP, UNSUPPORTED, UNKNOWN
}
