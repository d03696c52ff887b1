package nl.galtatia.logging.data;

import lombok.Data;

/**
 * Reader figures of one phase of a read.
 */
@Data
public class NFCPhase {
    private Integer apduEventCount;
    private Integer bytesReceived;
    private Integer bytesSent;
    private Integer duration;
    private Integer maxCommandAPDUSize;
    private Integer maxResponseAPDUSize;
    private String phase;
    private String readerStatus;
}
