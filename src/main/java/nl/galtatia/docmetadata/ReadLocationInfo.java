package nl.galtatia.docmetadata;

/**
 * Where on a document version its chip is read.
 */
public enum ReadLocationInfo {
    PASSPORT_FRONT_LOW, PASSPORT_FRONT_MIDDLE, PASSPORT_INNER_BACK_MIDDLE, ID_MIDDLE, DL_MIDDLE
}
