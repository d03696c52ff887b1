package nl.galtatia.mrtd.model;

/**
 * The access control protocol an access control result is about.
 */
public enum AccessControlType {
    UNKNOWN,
    BAC,
    BAP,
    PACE,
    TA
}
