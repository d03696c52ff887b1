/*
 * Holds one feature point's two codes and coordinates; of takes them as majorCode, minorCode, x,
 * y.
 */
package nl.galtatia.logging.data.lds.cbeff;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A facial feature point.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class FeaturePoint {
    private Integer majorCode;
    private Integer minorCode;
    private Integer x;
    private Integer y;
}
