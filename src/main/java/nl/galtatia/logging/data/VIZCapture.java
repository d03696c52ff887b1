package nl.galtatia.logging.data;

import lombok.Data;

/**
 * One VIZ capture of a page: request, result, how it ended.
 */
@Data
public class VIZCapture {
    private String[] allowedPageConfigurations;
    private Long cancelledAfter;
    private String completion;
    private String failureCause;
    private VIZCaptureRequest request;
    private VIZCaptureResult result;
    private VIZCaptureTrace trace;
    private QualityCriteria qualityCriteria;
    private Features features;
    private float[] meanData;
}
