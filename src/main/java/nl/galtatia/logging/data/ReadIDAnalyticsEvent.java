package nl.galtatia.logging.data;

/**
 * One analytics event posted to the server: an id, the event format version, when it was made
 * (ms since the epoch), the kind of payload and the payload itself.
 */
public class ReadIDAnalyticsEvent {

    private final String id;
    private final String version;
    private final Long timestamp;
    private final String type;
    private final LogMessage payload;

    public ReadIDAnalyticsEvent(String id, String version, Long timestamp, String type, LogMessage payload) {
        this.id = id;
        this.version = version;
        this.timestamp = timestamp;
        this.type = type;
        this.payload = payload;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return type;
    }

    public LogMessage getPayload() {
        return payload;
    }
}
