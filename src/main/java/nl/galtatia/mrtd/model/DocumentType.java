package nl.galtatia.mrtd.model;

/**
 * The kind of chip document a read is configured for.
 */
public enum DocumentType {
    ICAO_MRTD, EU_EDL
}
