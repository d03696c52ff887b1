package nl.galtatia.logging.data;

import java.util.Map;
import lombok.Data;

/**
 * Timestamps (ms since the epoch) of the steps of one VIZ capture, by step name.
 */
@Data
public class VIZCaptureTrace {
    private Map<String, Long> steps;
}
