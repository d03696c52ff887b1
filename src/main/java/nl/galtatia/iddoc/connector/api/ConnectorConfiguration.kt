package nl.galtatia.iddoc.connector.api

import java.net.URL

/**
 * Where the server is and how requests to it are retried: a request that fails to connect is
 * tried again up to [httpRetries] times, [httpWaitPeriod] ms apart. Paths resolve against
 * [baseURL], so it must end in '/'.
 */
open class ConnectorConfiguration(
    val baseURL: URL,
    val httpRetries: Int? = null,
    val httpWaitPeriod: Long? = null
)
