package nl.galtatia.mrtd.model;

/**
 * Where on a document its chip's antenna sits.
 */
public enum NFCReadLocation {
    PASSPORT_FRONT_LOW, PASSPORT_FRONT_MIDDLE, PASSPORT_INNER_BACK_MIDDLE, ID_MIDDLE, DL_MIDDLE
}
