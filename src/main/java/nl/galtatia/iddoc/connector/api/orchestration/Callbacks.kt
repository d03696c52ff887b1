/*
 * Callback pairs for orchestrated verifications: a Veriff verify, an iProov token retrieval and an
 * iProov token validation. Each pair delivers either the typed server answer or a Throwable.
 */
package nl.galtatia.iddoc.connector.api.orchestration

import nl.galtatia.iddoc.connector.data.orchestration.IProovResult
import nl.galtatia.iddoc.connector.data.orchestration.RetrieveIProovVerifyTokenResponse
import nl.galtatia.iddoc.connector.data.orchestration.ValidateIProovVerifyTokenResponse
import nl.galtatia.iddoc.connector.data.orchestration.VerifyVeriffResponse

interface VerifyVeriffCallback {
    fun onVerifyVeriffResult(response: VerifyVeriffResponse)
    fun onVerifyVeriffError(throwable: Throwable)
}

interface RetrieveIProovVerifyTokenCallback {
    /**
     * The result carries its orchestration state with a response or an error response, either of
     * which may be null.
     */
    fun onRetrieveIProovVerifyTokenResult(result: IProovResult<RetrieveIProovVerifyTokenResponse>)
    fun onRetrieveIProovVerifyTokenError(throwable: Throwable)
}

interface ValidateIProovVerifyTokenCallback {
    fun onValidateIProovVerifyTokenResult(result: IProovResult<ValidateIProovVerifyTokenResponse>)
    fun onValidateIProovVerifyTokenError(throwable: Throwable)
}
