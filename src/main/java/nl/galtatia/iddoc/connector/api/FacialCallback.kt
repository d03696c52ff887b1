/*
 * Each verify-token poll reports through a result or error pair, one for fetching the token and
 * one for validating it.
 */
package nl.galtatia.iddoc.connector.api

import nl.galtatia.iddoc.connector.data.VerifyToken
import nl.galtatia.iddoc.connector.data.VerifyTokenValidation

/**
 * Receives the outcomes of the facial verify-token polls.
 */
interface FacialCallback {
    fun onVerifyTokenResult(verifyToken: VerifyToken)
    fun onVerifyTokenError(throwable: Throwable)
    fun onVerifyTokenValidationResult(validation: VerifyTokenValidation)
    fun onVerifyTokenValidationError(throwable: Throwable)
}
