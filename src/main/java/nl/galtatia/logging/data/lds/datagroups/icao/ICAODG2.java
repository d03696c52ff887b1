/*
 * Wraps a list of FaceInfo records, each of which holds its own face images.
 */
package nl.galtatia.logging.data.lds.datagroups.icao;

import java.util.List;
import lombok.Data;
import nl.galtatia.logging.data.lds.cbeff.FaceInfo;

/**
 * ICAO DG2 (face) records.
 */
@Data
public class ICAODG2 {
    private List<FaceInfo> faceInfos;
}
