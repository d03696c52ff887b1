package nl.galtatia.iddoc.connector.http

/**
 * Polling ended without the server producing a result.
 */
class NoResultException(message: String) : Exception(message)
