package nl.galtatia.mrtd.model;

/**
 * The layout of a machine readable zone.
 */
public enum MRZType {
    TD1, TD2, TD3
}
