package nl.galtatia.logging.data;

import lombok.Data;

/**
 * How often a status word was answered in a phase.
 */
@Data
public class NFCStatusCode {
    private Integer count;
    private String phase;
    private Integer statusWord;
}
