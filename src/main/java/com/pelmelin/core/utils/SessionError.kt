package com.pelmelin.core.utils

/**
 * The server step a session error happened in.
 */
enum class SessionError {
    RETRIEVE,
    COMMIT
}
