package nl.galtatia.iddoc.connector

import java.net.URL
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration

/**
 * The server connection of a client-server read: the base URL (ending in '/') and the access key
 * that opens a session on it.
 */
class MRTDConnectorConfiguration(
    baseURL: URL,
    val accessKey: String,
    httpRetries: Int? = null,
    httpWaitPeriod: Long? = null
) : ConnectorConfiguration(baseURL, httpRetries, httpWaitPeriod)
