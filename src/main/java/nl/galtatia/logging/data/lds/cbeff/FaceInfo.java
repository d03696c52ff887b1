/*
 * Wraps one DG2 record's list of face images; of takes that list as its single argument.
 */
package nl.galtatia.logging.data.lds.cbeff;

import java.util.List;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The face records of DG2.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class FaceInfo {
    private List<FaceImageInfo> faceImageInfos;
}
