package nl.galtatia.logging.data;

import java.util.List;
import lombok.Data;

/**
 * The NFC side of a read: times, tag events, attempts, phases and status words.
 */
@Data
public class NFC {
    private Boolean abnormalPatternDetected;
    private List<NFCAttempt> attempts;
    private Boolean batteryPowerSaveMode;
    private Float batteryChargePercentage;
    private Boolean extendedLengthFallbackTriggered;
    private Long findTime;
    private Boolean nfcTypeA;
    private Boolean nfcTypeB;
    private List<NFCPhase> phases;
    private Long readTime;
    private Integer sessionState;
    private List<NFCStatusCode> statusCodes;
    private List<Long> tagFoundTimestamps;
    private List<Long> tagLostTimestamps;
    private List<String> tagTechnologies;
}
