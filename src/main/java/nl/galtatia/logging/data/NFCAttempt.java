package nl.galtatia.logging.data;

import lombok.Data;

/**
 * One read attempt: access-control priority, extended length, start time and the reader's maximum transceive length.
 */
@Data
public class NFCAttempt {
    private String accessControlPriority;
    private Boolean extendedLengthAPDUEnabled;
    private Integer maxTransceiveLength;
    private Long timestamp;
}
