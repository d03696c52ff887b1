package nl.galtatia.logging;

/**
 * The phase of a chip read that reader figures and status words are logged under.
 */
public enum NFCReaderPhase {
    ACCESS_CONTROL, LDS_BUFFERING, VERIFICATION, DOCUMENT
}
