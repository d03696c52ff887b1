package nl.galtatia.mrtd.model;

/**
 * Access control a document type is known not to support.
 */
public enum AccessControlLimitation {
    NO_BAC, NO_PACE, NONE, UNKNOWN
}
