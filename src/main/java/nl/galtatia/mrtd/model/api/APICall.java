package nl.galtatia.mrtd.model.api;

/**
 * Timing of one server call: its duration in ms and whether it timed out.
 */
public class APICall {

    private Long duration;
    private Boolean timeout;

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public Boolean getTimeout() {
        return timeout;
    }

    public void setTimeout(Boolean timeout) {
        this.timeout = timeout;
    }
}
