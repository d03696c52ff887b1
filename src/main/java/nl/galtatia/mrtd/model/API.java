package nl.galtatia.mrtd.model;

import nl.galtatia.mrtd.model.api.Metadata;

/**
 * Timing of the server calls a session made.
 */
public class API {

    private Metadata metadata;

    public Metadata getMetadata() {
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }
}
