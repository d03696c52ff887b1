package nl.galtatia.mrtd.model;

/**
 * The access control the app asked for in its read request.
 */
public enum AccessControlPreference {
    AUTO, BAC_PREFERRED, PACE_PREFERRED, BAC_ONLY, PACE_ONLY
}
