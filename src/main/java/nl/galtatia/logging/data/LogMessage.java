package nl.galtatia.logging.data;

import java.util.UUID;

/**
 * The log of one read session, as sent to the logging server or as an analytics event.
 */
public class LogMessage {

    private UUID identifier = UUID.randomUUID();

    public UUID getIdentifier() {
        return identifier;
    }

    public void setIdentifier(UUID identifier) {
        this.identifier = identifier;
    }
}
