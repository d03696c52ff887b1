package nl.galtatia.logging;

/**
 * Which metadata API call a logged {@link nl.galtatia.mrtd.model.api.APICall} was.
 */
public enum APICallSelector {
    DEVICE_INFO, DOCUMENT_INFO
}
