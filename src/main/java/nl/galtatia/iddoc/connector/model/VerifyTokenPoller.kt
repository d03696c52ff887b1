/*
 * Polls a remote service for face-verification tokens and their validation results, giving up with
 * a no-result error after a fixed number of attempts. Each public start method queues one polling
 * task on a shared two-thread executor. Each poll method posts a JSON body built from the session
 * id, and the token where one is needed, then passes the reply to a matching handle method. That
 * handle method either finishes or sleeps and calls the poll method again with one fewer
 * iteration. Every outcome, success or error, reaches the caller's callback through a Handler
 * posting to the main looper.
 */
package nl.galtatia.iddoc.connector.model

import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.IOException
import java.util.concurrent.Executors
import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import nl.galtatia.iddoc.connector.api.FacialCallback
import nl.galtatia.iddoc.connector.api.orchestration.RetrieveIProovVerifyTokenCallback
import nl.galtatia.iddoc.connector.api.orchestration.ValidateIProovVerifyTokenCallback
import nl.galtatia.iddoc.connector.data.VerifyToken
import nl.galtatia.iddoc.connector.data.VerifyTokenValidation
import nl.galtatia.iddoc.connector.data.orchestration.ErrorResponse
import nl.galtatia.iddoc.connector.data.orchestration.ErrorResponseError
import nl.galtatia.iddoc.connector.data.orchestration.IProovResult
import nl.galtatia.iddoc.connector.data.orchestration.OrchestrationResult
import nl.galtatia.iddoc.connector.data.orchestration.RetrieveIProovVerifyTokenResponse
import nl.galtatia.iddoc.connector.data.orchestration.ValidateIProovVerifyTokenResponse
import nl.galtatia.iddoc.connector.http.NoResultException
import nl.galtatia.iddoc.connector.http.response.HttpResponse
import nl.galtatia.iddoc.connector.http.response.JsonResponse
import nl.galtatia.mrtd.model.ReadIDSession
import org.json.JSONException
import org.json.JSONObject

internal object VerifyTokenPoller : BaseConnector() {
    /**
     * Shared by every caller of this object: at most two queued polling tasks run at the same
     * time, and further start calls wait in the executor's queue.
     */
    private val executor = Executors.newFixedThreadPool(2)
    /**
     * Bound to the main looper, so each callback method below runs on the main thread no matter
     * which thread finished the poll.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Returns at once. The poll runs on the executor with 10 iterations and a 1000 ms cooldown,
     * and its result or error arrives later on the main thread through the callback.
     */
    fun startFacialVerification(
        callback: FacialCallback,
        readIDSession: ReadIDSession,
        configuration: ConnectorConfiguration,
    ) {
        executor.submit {
            pollFacialToken(
                callback,
                readIDSession,
                10,
                1000,
                configuration
            )
        }
    }

    /**
     * Same polling setup as startFacialVerification (10 iterations, 1000 ms), but against the
     * iProov token endpoint, reporting through a RetrieveIProovVerifyTokenCallback.
     */
    fun startRetrieveIProovToken(
        callback: RetrieveIProovVerifyTokenCallback,
        readIDSession: ReadIDSession,
        configuration: ConnectorConfiguration,
    ) {
        executor.submit {
            pollRetrieveIProovToken(
                callback,
                readIDSession,
                10,
                1000,
                configuration
            )
        }
    }

    /**
     * Polls for the check result of a token already obtained, with the same 10 iterations and 1000
     * ms cooldown as the other start methods.
     */
    fun startVerifyTokenValidation(
        callback: FacialCallback, verifyToken: VerifyToken,
        configuration: ConnectorConfiguration,
    ) {
        executor.submit {
            pollVerifyTokenValidation(
                callback,
                verifyToken,
                10,
                1000,
                configuration
            )
        }
    }

    /**
     * The token is passed as a plain string here, while the session id comes from readIDSession.
     */
    fun startValidateIProovToken(
        callback: ValidateIProovVerifyTokenCallback,
        readIDSession: ReadIDSession,
        verifyToken: String,
        configuration: ConnectorConfiguration,
    ) {
        executor.submit {
            pollValidateIProovToken(
                callback,
                readIDSession,
                verifyToken,
                10,
                1000,
                configuration
            )
        }
    }

    /**
     * Each call sends one request. While the reply has no token, handleFacialResponse sleeps for
     * cooldown and calls back here with iterations - 1. With 10 and 1000, ten requests are sent
     * with a sleep of about a second after each before the count reaches 0 and the no-result error
     * is posted.
     */
    private fun pollFacialToken(
        callback: FacialCallback,
        readIDSession: ReadIDSession,
        iterations: Int,
        cooldown: Int,
        configuration: ConnectorConfiguration,
    ) {
        // Reached only after every allowed attempt came back without a token. A caller passing a
        // negative count would never reach this check.
        if (iterations == 0) {
            mainHandler.post { notifyVerifyNoResult(callback) }
            return
        }
        val sessionID = readIDSession.sessionId
        val json: JSONObject = buildSessionJson(sessionID)
        // The first lambda gets the reply and decides whether to retry. The second posts any
        // Throwable the request reports to the callback.
        try {
            this.createRequest("verifyToken", json, configuration)
                .execute()
                .handle({ result: HttpResponse ->
                    handleFacialResponse(
                        cooldown,
                        callback,
                        readIDSession,
                        iterations,
                        configuration,
                        result
                    )
                },
                        { error: Throwable -> postFacialError(callback, error) },
                        false
                )
        } catch (e: IOException) {
            // Thrown while creating or executing the request. Polling stops here and no further
            // attempt is made.
            mainHandler.post { notifyVerifyIOError(callback, e) }
        }
    }

    /**
     * The body holds only the session id under the key "sessionID". A JSONException is logged, and
     * the object is returned without that key.
     */
    private fun buildSessionJson(sessionID: String): JSONObject {
        val json = JSONObject()
        try {
            json.put("sessionID", sessionID)
        } catch (e: JSONException) {
            Log.e("FacialSessionFactory", "Should not happen")
        }
        return json
    }

    private fun notifyVerifyNoResult(callback: FacialCallback) {
        callback.onVerifyTokenError(NoResultException("No result while polling verify token"))
    }

    /**
     * Runs once per reply. It ends the poll with an error, retries after a sleep, or delivers the
     * token, depending on the reply's type and content.
     */
    private fun handleFacialResponse(
        cooldown: Int,
        callback: FacialCallback,
        readIDSession: ReadIDSession,
        iterations: Int,
        configuration: ConnectorConfiguration,
        result: HttpResponse,
    ) {
        // Any reply that is not JSON ends the poll at once rather than being retried.
        if (result !is JsonResponse) {
            mainHandler.post { notifyVerifyUnknown(callback) }
            return
        }

        val response: JSONObject = result.json
        // With "" as the default, a missing key and an empty string are treated alike as not ready
        // yet.
        val verifyToken = response.optString("verifyToken", "")
        if (verifyToken.isEmpty()) {
            try {
                // Blocks the thread running this handler. An interrupt only cuts the sleep short,
                // because the exception is swallowed and the retry follows anyway.
                Thread.sleep(cooldown.toLong())
            } catch (ignore: InterruptedException) {
                // ignored
            }
            // The retry carries the same callback, session and configuration, so the final outcome
            // still reaches the original caller.
            pollFacialToken(callback, readIDSession, iterations - 1, cooldown, configuration)
            return
        }

        val token = response.optString("verifyToken")
        // optString gives "" and optInt gives 0 when a key is missing, so a reply with only a
        // token delivers an empty risk profile and 0 attempts left.
        val riskProfile = response.optString("riskProfile")
        val attemptsLeft = response.optInt("attemptsLeft")
        mainHandler.post {
            deliverVerifyToken(
                callback,
                readIDSession,
                token,
                riskProfile,
                attemptsLeft
            )
        }
    }

    private fun notifyVerifyUnknown(callback: FacialCallback) {
        callback.onVerifyTokenError(IllegalAccessException("Unknown response"))
    }

    /**
     * The session id in the delivered VerifyToken comes from the session passed in, not from the
     * reply.
     */
    private fun deliverVerifyToken(
        callback: FacialCallback,
        readIDSession: ReadIDSession,
        token: String,
        riskProfile: String,
        attemptsLeft: Int,
    ) {
        callback.onVerifyTokenResult(
            VerifyToken(
                readIDSession.sessionId,
                token,
                riskProfile,
                attemptsLeft
            )
        )
    }

    /**
     * Used as the error lambda of handle, so request failures reach the callback on the main
     * thread like every other outcome.
     */
    private fun postFacialError(callback: FacialCallback, error: Throwable) {
        mainHandler.post { notifyVerifyError(callback, error) }
    }

    private fun notifyVerifyError(callback: FacialCallback, error: Throwable) {
        callback.onVerifyTokenError(error)
    }

    private fun notifyVerifyIOError(callback: FacialCallback, e: IOException) {
        callback.onVerifyTokenError(e)
    }

    /**
     * Same retry loop as pollFacialToken with the same body shape. Only the endpoint and the reply
     * parsing in handleRetrieveResponse differ.
     */
    private fun pollRetrieveIProovToken(
        callback: RetrieveIProovVerifyTokenCallback,
        readIDSession: ReadIDSession,
        iterations: Int,
        cooldown: Int,
        configuration: ConnectorConfiguration,
    ) {
        if (iterations == 0) {
            mainHandler.post { notifyRetrieveNoResult(callback) }
            return
        }
        val sessionID = readIDSession.sessionId
        val json: JSONObject = buildSessionJson(sessionID)
        try {
            this.createRequest("iproov/api/v2/verifyToken", json, configuration)
                .execute()
                .handle({ result: HttpResponse ->
                    handleRetrieveResponse(
                        cooldown,
                        callback,
                        readIDSession,
                        iterations,
                        configuration,
                        result
                    )
                },
                        { error: Throwable -> postRetrieveError(callback, error) },
                        false
                )
        } catch (e: IOException) {
            mainHandler.post { notifyRetrieveIOError(callback, e) }
        }
    }

    private fun notifyRetrieveNoResult(callback: RetrieveIProovVerifyTokenCallback) {
        callback.onRetrieveIProovVerifyTokenError(
            NoResultException("No result while polling verify token")
        )
    }

    /**
     * Unlike the facial path, the reply must carry a known state before its token is even looked
     * at.
     */
    private fun handleRetrieveResponse(
        cooldown: Int,
        callback: RetrieveIProovVerifyTokenCallback,
        readIDSession: ReadIDSession,
        iterations: Int,
        configuration: ConnectorConfiguration,
        result: HttpResponse,
    ) {
        if (result !is JsonResponse) {
            mainHandler.post { notifyRetrieveBadResponse(callback) }
            return
        }

        val response = result.json
        // A missing state, or a state string that is not an enum constant name, reports "Invalid
        // response", and the return inside run leaves handleRetrieveResponse itself, not just the
        // lambda.
        val state = JsonUtils.readString(response, "state")?.let { stateString ->
            OrchestrationResult.State.values().find { it.name == stateString }
        } ?: run {
            mainHandler.post { notifyRetrieveInvalid(callback) }
            return
        }

        // Parsed before the state check so that an ERROR state can report it. It is null when
        // there is no "error" object or when parseErrorResponse cannot read its code and message.
        val error = response.optJSONObject("error")?.let { errorJson ->
            parseErrorResponse(errorJson)
        }
        // An ERROR state ends polling at once, even if attempts remain.
        if (state == OrchestrationResult.State.ERROR) {
            mainHandler.post { reportRetrieveErrorResponse(error, callback, state) }
            return
        }

        val iproovResponse = response.optJSONObject("iproovResponse")
        val token = iproovResponse?.optString("verifyToken", "")
        // Any state other than ERROR is retried while the token is missing. After this check the
        // compiler treats iproovResponse and token as non-null.
        if (iproovResponse == null || token.isNullOrEmpty()) {
            try {
                Thread.sleep(cooldown.toLong())
            } catch (ignore: InterruptedException) {
                // ignored
            }
            // The retry counts down exactly as in pollFacialToken, so a reply that never gets a
            // token ends in the no-result error after the last iteration.
            pollRetrieveIProovToken(callback, readIDSession, iterations - 1, cooldown, configuration)
            return
        }
        // pod is read from the top-level reply, while the other fields come from the nested
        // iproovResponse.
        val pod = response.optString("pod")
        val attemptsLeft = iproovResponse.optInt("attemptsLeft")
        val riskProfile = iproovResponse.optString("riskProfile")
        val retrieveIProovVerifyTokenResponse =
            RetrieveIProovVerifyTokenResponse(token, attemptsLeft, riskProfile, pod)

        // An error object present next to a non-ERROR state is parsed but not passed on here,
        // because the result is always built with a null error.
        mainHandler.post { deliverRetrieveResult(callback, state, retrieveIProovVerifyTokenResponse) }
    }

    private fun notifyRetrieveBadResponse(callback: RetrieveIProovVerifyTokenCallback) {
        callback.onRetrieveIProovVerifyTokenError(IllegalStateException("Invalid response"))
    }

    /**
     * An ERROR state becomes a normal result carrying the parsed error, with a null response.
     * Without a readable error object it becomes an exception instead.
     */
    private fun reportRetrieveErrorResponse(
        error: ErrorResponse?,
        callback: RetrieveIProovVerifyTokenCallback,
        state: OrchestrationResult.State,
    ) {
        if (error != null) {
            callback.onRetrieveIProovVerifyTokenResult(
                IProovResult(
                    state,
                    null,
                    error
                )
            )
        } else {
            callback.onRetrieveIProovVerifyTokenError(
                IllegalStateException("Invalid response")
            )
        }
    }

    private fun notifyRetrieveInvalid(callback: RetrieveIProovVerifyTokenCallback) {
        callback.onRetrieveIProovVerifyTokenError(
            IllegalStateException("Invalid response")
        )
    }

    /**
     * Called only after the token was found non-empty, so the delivered response always carries a
     * token.
     */
    private fun deliverRetrieveResult(
        callback: RetrieveIProovVerifyTokenCallback,
        state: OrchestrationResult.State,
        response: RetrieveIProovVerifyTokenResponse,
    ) {
        callback.onRetrieveIProovVerifyTokenResult(
            IProovResult(
                state,
                response,
                null
            )
        )
    }

    private fun postRetrieveError(callback: RetrieveIProovVerifyTokenCallback, error: Throwable) {
        mainHandler.post { notifyRetrieveError(callback, error) }
    }

    private fun notifyRetrieveError(callback: RetrieveIProovVerifyTokenCallback, error: Throwable) {
        callback.onRetrieveIProovVerifyTokenError(error)
    }

    private fun notifyRetrieveIOError(callback: RetrieveIProovVerifyTokenCallback, e: IOException) {
        callback.onRetrieveIProovVerifyTokenError(e)
    }

    /**
     * Both body fields come from the VerifyToken, so this path needs no ReadIDSession.
     */
    private fun pollVerifyTokenValidation(
        callback: FacialCallback,
        verifyToken: VerifyToken,
        iterations: Int,
        cooldown: Int,
        configuration: ConnectorConfiguration,
    ) {
        if (iterations == 0) {
            mainHandler.post { notifyValidationNoResult(callback) }
            return
        }
        val sessionID = verifyToken.sessionId
        val token = verifyToken.verifyToken
        val json: JSONObject = buildValidationJson(sessionID, token)
        try {
            this.createRequest("validateVerifyToken", json, configuration)
                .execute()
                .handle(
                    { response: HttpResponse ->
                        handleValidationResponse(
                            cooldown,
                            callback,
                            verifyToken,
                            iterations,
                            configuration,
                            response
                        )
                    },
                        { error: Throwable -> postValidationError(callback, error) },
                        false
                )
        } catch (e: IOException) {
            mainHandler.post { notifyValidationIOError(callback, e) }
        }
    }

    private fun notifyValidationNoResult(callback: FacialCallback) {
        callback.onVerifyTokenValidationError(
            NoResultException("No result while polling validate verify token")
        )
    }

    /**
     * There is no state field on this path: the top-level "checked" flag alone decides between
     * delivering and retrying.
     */
    private fun handleValidationResponse(
        cooldown: Int,
        callback: FacialCallback,
        verifyToken: VerifyToken,
        iterations: Int,
        configuration: ConnectorConfiguration,
        result: HttpResponse,
    ) {
        if (result !is JsonResponse) {
            mainHandler.post { notifyValidationUnknown(callback) }
            return
        }

        val response: JSONObject = result.json
        // With false as the default, a missing flag counts as not checked yet and leads to another
        // attempt.
        if (response.optBoolean("checked", false)) {
            val token = response.optString("verifyToken")
            val attemptsLeft = response.optInt("attemptsLeft")
            // optBoolean gives false for missing keys, so a checked reply without "passed" is
            // delivered as not passed.
            val frameAvailable = response.optBoolean("frameAvailable")
            val passed = response.optBoolean("passed")
            val reason = response.optString("reason")
            mainHandler.post {
                deliverValidationResult(
                    callback,
                    token,
                    attemptsLeft,
                    frameAvailable,
                    passed,
                    reason
                )
            }
            return
        }

        // The cooldown only follows a reply that was not yet checked. The next attempt's request
        // goes out right after it.
        try {
            Thread.sleep(cooldown.toLong())
        } catch (ignore: InterruptedException) {
            // ignored
        }
        pollVerifyTokenValidation(callback, verifyToken, iterations - 1, cooldown, configuration)
    }

    private fun notifyValidationUnknown(callback: FacialCallback) {
        callback.onVerifyTokenValidationError(
            IllegalAccessException("Unknown response")
        )
    }

    private fun deliverValidationResult(
        callback: FacialCallback,
        token: String,
        attemptsLeft: Int,
        frameAvailable: Boolean,
        passed: Boolean,
        reason: String,
    ) {
        callback.onVerifyTokenValidationResult(
            VerifyTokenValidation(
                token,
                attemptsLeft,
                frameAvailable,
                passed,
                reason
            )
        )
    }

    private fun postValidationError(callback: FacialCallback, error: Throwable) {
        mainHandler.post { notifyValidationError(callback, error) }
    }

    private fun notifyValidationError(callback: FacialCallback, error: Throwable) {
        callback.onVerifyTokenValidationError(error)
    }

    private fun notifyValidationIOError(callback: FacialCallback, e: IOException) {
        callback.onVerifyTokenValidationError(e)
    }

    /**
     * Combines the retrieve path's state handling with the validation path's checked flag, read
     * here inside iproovResponse rather than at the top level.
     */
    private fun pollValidateIProovToken(
        callback: ValidateIProovVerifyTokenCallback,
        readIDSession: ReadIDSession,
        verifyToken: String,
        iterations: Int,
        cooldown: Int,
        configuration: ConnectorConfiguration,
    ) {
        if (iterations == 0) {
            mainHandler.post { notifyValidateNoResult(callback) }
            return
        }
        val sessionID = readIDSession.sessionId
        val json: JSONObject = buildValidationJson(sessionID, verifyToken)
        try {
            this.createRequest("iproov/api/v2/validateVerifyToken", json, configuration)
                .execute()
                .handle(
                    { response: HttpResponse? ->
                        handleValidateResponse(
                            cooldown,
                            callback,
                            readIDSession,
                            verifyToken,
                            iterations,
                            configuration,
                            response
                        )
                    },
                    { error: Throwable -> postValidateError(callback, error) },
                    false
                )
        } catch (e: IOException) {
            mainHandler.post { reportValidateIOError(callback, e) }
        }
    }

    private fun notifyValidateNoResult(callback: ValidateIProovVerifyTokenCallback) {
        callback.onValidateIProovVerifyTokenError(
            NoResultException("No result while polling validate verify token")
        )
    }

    private fun handleValidateResponse(
        cooldown: Int,
        callback: ValidateIProovVerifyTokenCallback,
        readIDSession: ReadIDSession,
        verifyToken: String,
        iterations: Int,
        configuration: ConnectorConfiguration,
        result: HttpResponse?,
    ) {
        // Reports IllegalStateException with "Unknown response", while the facial paths use
        // IllegalAccessException for the same case.
        if (result !is JsonResponse) {
            mainHandler.post { notifyValidateUnknown(callback) }
            return
        }

        val response = result.json
        // Same rule as the retrieve path. A missing state or an unknown state name reports
        // "Invalid response" and returns from handleValidateResponse.
        val state = JsonUtils.readString(response, "state")?.let { stateString ->
            OrchestrationResult.State.values().find { it.name == stateString }
        } ?: run {
            mainHandler.post { notifyValidateInvalid(callback) }
            return
        }

        // Unlike the retrieve path, this error is also forwarded with a successful result, so a
        // non-ERROR reply can still deliver a non-null error.
        val error = response.optJSONObject("error")?.let { errorJson ->
            parseErrorResponse(errorJson)
        }
        // As in the retrieve path, an ERROR state is final and is not retried.
        if (state == OrchestrationResult.State.ERROR) {
            mainHandler.post { reportValidateErrorResponse(error, callback, state) }
            return
        }

        val iproovResponse = response.optJSONObject("iproovResponse")
        // A missing iproovResponse and an unchecked one are both retried. Only a true "checked"
        // inside it lets the result through.
        if (iproovResponse == null || !iproovResponse.optBoolean("checked", false)) {
            try {
                Thread.sleep(cooldown.toLong())
            } catch (ignore: InterruptedException) {
                // ignored
            }
            pollValidateIProovToken(
                callback,
                readIDSession,
                verifyToken,
                iterations - 1,
                cooldown,
                configuration
            )
            return
        }

        // checked is set to true because this line is reached only when the flag was read as true.
        // The other fields fall back to org.json defaults when missing.
        val validateResponse = ValidateIProovVerifyTokenResponse(
            token = iproovResponse.optString("verifyToken"),
            attemptsLeft = iproovResponse.optInt("attemptsLeft"),
            frameAvailable = iproovResponse.optBoolean("frameAvailable"),
            passed = iproovResponse.optBoolean("passed"),
            checked = true,
            reason = iproovResponse.optString("reason")
        )

        // state is whatever non-ERROR state the reply named, passed on unchanged with the parsed
        // error, if any.
        mainHandler.post { deliverValidateResult(callback, state, validateResponse, error) }
    }

    private fun notifyValidateInvalid(callback: ValidateIProovVerifyTokenCallback) {
        callback.onValidateIProovVerifyTokenError(
            IllegalStateException("Invalid response")
        )
    }

    /**
     * Same rule as reportRetrieveErrorResponse: a readable error becomes a result with a null
     * response, and otherwise an "Invalid response" exception is delivered.
     */
    private fun reportValidateErrorResponse(
        error: ErrorResponse?,
        callback: ValidateIProovVerifyTokenCallback,
        state: OrchestrationResult.State,
    ) {
        if (error != null) {
            callback.onValidateIProovVerifyTokenResult(
                IProovResult(
                    state,
                    null,
                    error
                )
            )
        } else {
            callback.onValidateIProovVerifyTokenError(IllegalStateException("Invalid response"))
        }
    }

    private fun notifyValidateUnknown(callback: ValidateIProovVerifyTokenCallback) {
        callback.onValidateIProovVerifyTokenError(
            IllegalStateException("Unknown response")
        )
    }

    private fun deliverValidateResult(
        callback: ValidateIProovVerifyTokenCallback,
        state: OrchestrationResult.State,
        response: ValidateIProovVerifyTokenResponse,
        error: ErrorResponse?,
    ) {
        callback.onValidateIProovVerifyTokenResult(IProovResult(state, response, error))
    }

    private fun postValidateError(
        callback: ValidateIProovVerifyTokenCallback,
        error: Throwable,
    ) {
        mainHandler.post { notifyValidateError(callback, error) }
    }

    private fun notifyValidateError(
        callback: ValidateIProovVerifyTokenCallback,
        error: Throwable,
    ) {
        callback.onValidateIProovVerifyTokenError(error)
    }

    private fun reportValidateIOError(
        callback: ValidateIProovVerifyTokenCallback,
        e: IOException,
    ) {
        callback.onValidateIProovVerifyTokenError(e)
    }

    /**
     * Shared by both validation paths. For example, session "s" and token "t" give the body
     * {"sessionID":"s","verifyToken":"t"}.
     */
    private fun buildValidationJson(sessionID: String, token: String): JSONObject {
        val json = JSONObject()
        try {
            json.put("sessionID", sessionID)
            json.put("verifyToken", token)
        } catch (e: JSONException) {
            Log.e("FacialSessionFactory", "Should not happen")
        }
        return json
    }

    /**
     * Returns null unless both the code and the message can be read, so {"message":"x"} alone
     * gives null. Callers then treat an ERROR state as an invalid response.
     */
    private fun parseErrorResponse(json: JSONObject): ErrorResponse? {
        val code = JsonUtils.readInteger(json, "code") ?: return null
        val message = JsonUtils.readString(json, "message") ?: return null
        // A missing "errors" array gives an empty list rather than null, so an ErrorResponse
        // always has a list.
        val errors = json.optJSONArray("errors")?.let { array ->
            sequence<ErrorResponseError> {
                for (i in 0 until array.length()) {
                    // getJSONObject throws JSONException when an element is not an object, and
                    // this method does not catch it.
                    val error = array.getJSONObject(i)
                    // Missing fields in an element become empty strings, so each element still
                    // yields one ErrorResponseError.
                    val reason = error.optString("reason", "")
                    val message = error.optString("message", "")
                    yield(ErrorResponseError(reason, message))
                }
            }.toList()
        } ?: emptyList()

        return ErrorResponse(code, message, errors)
    }
}
