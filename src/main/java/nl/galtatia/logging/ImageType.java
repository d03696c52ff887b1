package nl.galtatia.logging;

/**
 * The side of the document a VIZ image shows; selects which DG1 MRZ comparison it fills.
 */
public enum ImageType {
    FRONT, BACK, CUSTOM
}
