package nl.galtatia.logging.data;

import lombok.Data;

/**
 * How one API call went.
 */
@Data
public class APICall {
    private Long duration;
    private Boolean timeout;
}
