package nl.galtatia.mrtd.readermodel;

/**
 * The access control protocol an access control event is about.
 */
public enum AccessControlType {
    UNKNOWN,
    BAC,
    BAP,
    PACE,
    TA
}
