/*
 * Mirrors PoseAngle's pitch, roll and yaw fields, and of takes them in that order, but it is a
 * separate Lombok class.
 */
package nl.galtatia.logging.data.lds.cbeff;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The uncertainty of a pose angle.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class PoseAngleUncertainty {
    private Integer pitch;
    private Integer roll;
    private Integer yaw;
}
