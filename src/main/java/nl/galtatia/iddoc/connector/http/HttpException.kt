package nl.galtatia.iddoc.connector.http

import java.io.IOException

/**
 * The server answered with a status outside 2xx.
 */
class HttpException(val responseCode: Int, message: String?) : IOException("HTTP $responseCode: $message")
