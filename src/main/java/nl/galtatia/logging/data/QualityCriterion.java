package nl.galtatia.logging.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Whether a quality criterion was required, and its result.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class QualityCriterion {
    private Boolean required;
    private String result;
}
