package nl.galtatia.logging.data.lds.cbeff;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The pose angle of a face image, in degrees.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class PoseAngle {
    private Integer pitch;
    private Integer roll;
    private Integer yaw;
}
