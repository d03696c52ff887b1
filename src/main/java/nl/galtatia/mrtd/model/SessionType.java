package nl.galtatia.mrtd.model;

/**
 * A full session reads and verifies everything; a light one skips the security objects.
 */
public enum SessionType {
    FULL, LIGHT
}
