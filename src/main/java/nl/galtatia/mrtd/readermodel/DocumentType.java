package nl.galtatia.mrtd.readermodel;

/**
 * The kind of document a read is for: an ICAO travel document (passport, ID card) or an EU driving
 * licence.
 */
public enum DocumentType {
    ICAO_MRTD,
    EU_EDL
}
