package nl.galtatia.logging.data;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Whether a feature was required, and its result.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class Feature {
    private Boolean required;
    private String result;
}
