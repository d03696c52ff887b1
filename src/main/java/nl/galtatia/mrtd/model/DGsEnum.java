package nl.galtatia.mrtd.model;

/**
 * The data groups of a document's LDS, by name (as a server's DG filter names them).
 */
public enum DGsEnum {
    DG1, DG2, DG3, DG4, DG5, DG6, DG7, DG8, DG9, DG10, DG11, DG12, DG13, DG14, DG15, DG16
}
