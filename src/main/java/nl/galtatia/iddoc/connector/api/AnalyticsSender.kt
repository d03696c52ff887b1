package nl.galtatia.iddoc.connector.api

import nl.galtatia.logging.data.LogMessage

/**
 * A session that can post a log message to the server as an analytics event.
 */
interface AnalyticsSender {
    fun sendAnalytics(logMessage: LogMessage)
}
