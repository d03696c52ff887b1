/*
 * Describes one text field through boolean tests, a count and Unicode block and script names as
 * strings; it has no field for the text itself.
 */
package nl.galtatia.logging.data;

import lombok.Data;

/**
 * Character statistics of one text field; no text itself.
 */
@Data
public class StringCharacteristics {
    /**
     * Lombok keeps this spelling, so the accessors are getAllAlphaNummeric and
     * setAllAlphaNummeric.
     */
    private Boolean allAlphaNummeric;
    private Boolean allDefinedCodePoints;
    private Boolean allLetterCharactersAreUpperCase;
    private Boolean allMRZ;
    private Boolean allUpperLowerCaseAZ;
    private Boolean containsAllASCII;
    private Boolean containsDiacritics;
    private Boolean containsMRZFiller;
    private Boolean containsWhitespace;
    private Integer count;
    private Boolean present;
    private String unicodeBlocks;
    private String unicodeScripts;
}
