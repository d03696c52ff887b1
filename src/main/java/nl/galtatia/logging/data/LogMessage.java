package nl.galtatia.logging.data;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Data;
import nl.galtatia.logging.data.lds.datagroups.Document;

/**
 * The log of one read session, as sent to the logging server or as an analytics event.
 */
@Data
public class LogMessage {

    private UUID identifier = UUID.randomUUID();

    private App app;
    private DeviceInfo deviceInfo;
    private Lib lib;
    private Chip chip;
    private NFC nfc;
    private Document document;
    private AccessControlStatus accessControlStatus;
    private VerificationStatus verificationStatus;
    private DocumentMetadata documentMetadata;
    private MRZOCR mrzOcr;
    /** MRZ OCR results logged under a name, such as a CAN attempt. */
    private Map<String, MRZOCR> namedMrzOcrs;
    private VIZCapture frontVizCapture;
    private VIZCapture backVizCapture;
    private VIZCapture customVizCapture;
    private String ocrModelVersion;
    private Map<String, APICall> apiCalls;
    private List<ExceptionLogItem> exceptions;
}
