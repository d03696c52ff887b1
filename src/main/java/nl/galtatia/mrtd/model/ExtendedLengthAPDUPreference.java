package nl.galtatia.mrtd.model;

/**
 * Whether the app allows extended length APDUs in its read request.
 */
public enum ExtendedLengthAPDUPreference {
    AUTO, DISABLED
}
