/*
 * Serializable value type with two strings, recognized and correct, and a Float score for each;
 * Lombok generates the setters, toString, equals and hashCode.
 */
package nl.galtatia.logging.data.lds.datagroups.icao;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;

@Setter
@ToString
@EqualsAndHashCode
public class OCRSubstitutions implements Serializable {
    private String recognized;
    private String correct;
    private Float recognizedScore;
    private Float correctScore;
}
