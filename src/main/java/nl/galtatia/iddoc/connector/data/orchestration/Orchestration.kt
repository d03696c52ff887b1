package nl.galtatia.iddoc.connector.data.orchestration

/**
 * The answer of an orchestration endpoint: the state of the verification the server runs.
 */
interface OrchestrationResult {
    /**
     * PENDING: not decided yet; COMPLETED: decided; ERROR: failed, see the error.
     */
    enum class State { PENDING, COMPLETED, ERROR }
}

data class ErrorResponseError(val reason: String, val message: String)

data class ErrorResponse(val code: Int, val message: String, val errors: List<ErrorResponseError>)

data class IProovResult<T>(val state: OrchestrationResult.State, val response: T?, val error: ErrorResponse?)

data class RetrieveIProovVerifyTokenResponse(val token: String, val attemptsLeft: Int, val riskProfile: String, val pod: String)

data class ValidateIProovVerifyTokenResponse(
    val token: String,
    val attemptsLeft: Int,
    val frameAvailable: Boolean,
    val passed: Boolean,
    val checked: Boolean,
    val reason: String
)

data class VeriffResponse(val status: String?, val code: Int?, val message: String?, val verification: VeriffVerification?) {
    data class VeriffVerification(val status: String?, val reasonCode: Int?, val reason: String?)
}

data class VerifyVeriffResponse(
    val state: OrchestrationResult.State,
    val submissionId: String?,
    val veriffResponse: VeriffResponse?,
    val error: ErrorResponse?
)
