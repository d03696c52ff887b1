package nl.galtatia.logging.data;

import lombok.Data;

/**
 * What the document metadata says of the document, and where it came from.
 */
@Data
public class DocumentMetadata {
    private String accessControlLimitation;
    private Long creationTimestamp;
    private Boolean extendedLengthAPDUFallbackSupport;
    private String nfcChipSupport;
    private String nfcReadLocation;
    private String source;
}
