/*
 * Calls the verifyOnfido and verifyVeriff endpoints for a session and turns the JSON reply into
 * typed results for a callback. Each public method builds a request with the inherited
 * createRequest, executes it and enqueues a success handler and a failure handler. The success
 * handler checks for a JsonResponse, reads fields with null-aware helpers and posts either a
 * result or an error through the main-thread handler, which is the only state the methods share.
 * Non-JSON replies, content missing required parts, request failures and IOExceptions all end in
 * the callback's error method.
 */
package nl.galtatia.iddoc.connector.model

import android.os.Handler
import android.os.Looper

import java.io.IOException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

import nl.galtatia.iddoc.connector.api.ConnectorConfiguration
import nl.galtatia.iddoc.connector.api.VerifyOnfidoCallback
import nl.galtatia.iddoc.connector.api.orchestration.VerifyVeriffCallback
import nl.galtatia.iddoc.connector.data.OnfidoCheck
import nl.galtatia.iddoc.connector.data.OnfidoReport
import nl.galtatia.iddoc.connector.data.orchestration.ErrorResponse
import nl.galtatia.iddoc.connector.data.orchestration.OrchestrationResult
import nl.galtatia.iddoc.connector.data.orchestration.VeriffResponse
import nl.galtatia.iddoc.connector.data.orchestration.VerifyVeriffResponse
import nl.galtatia.iddoc.connector.http.response.JsonResponse
import nl.galtatia.mrtd.model.ReadIDSession

import org.json.JSONObject

/**
 * Verification connector.
 *
 */
object VerificationConnector : BaseConnector() {
    /**
     * Every callback invocation in this object goes through this handler, so callers receive
     * results on the main thread whichever thread runs the enqueue handlers.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun verifyOnfido(
        callback: VerifyOnfidoCallback,
        readIDSession: ReadIDSession,
        connectorConfiguration: ConnectorConfiguration
    ) {
        try {
            // The session id goes into the path, so session "abc" gives "verifyOnfido/abc".
            val request = createRequest(
                "verifyOnfido/${readIDSession.sessionId}",
                null,
                connectorConfiguration
            )
            request.execute().enqueue({ response ->
                if (response is JsonResponse) {
                    val obj = response.json
                    val check = obj.optJSONObject("check")
                    val report = obj.optJSONObject("report")
                    // optJSONObject returns null when the key is missing or the value is not an
                    // object. Both check and report must therefore be JSON objects; otherwise the
                    // caller gets an "Unknown response" error rather than a partial result.
                    if (check != null && check != JSONObject.NULL && report != null
                        && report != JSONObject.NULL
                    ) {
                        val checkStatus = readOnfidoStatus(check)
                        val checkResult = readOnfidoResult(check)
                        val reportStatus = readOnfidoStatus(report)
                        val reportResult = readOnfidoResult(report)
                        mainHandler.post {
                            callback.onVerifyOnfidoResult(
                                OnfidoCheck(
                                    checkStatus,
                                    checkResult
                                ),
                                OnfidoReport(
                                    reportStatus,
                                    reportResult
                                )
                            )
                        }
                    } else {
                        mainHandler.post {
                            callback.onVerifyOnfidoError(IllegalStateException("Unknown response"))
                        }
                    }
                } else {
                    // A response that is not a JsonResponse gets the same "Unknown response"
                    // error.
                    mainHandler.post { reportOnfidoUnknownResponse(callback) }
                }
            }, { t -> postOnfidoThrowable(callback, t) }, false)
        } catch (e: IOException) {
            // This is thrown while building or executing the request, before anything is enqueued.
            // It is still posted, so the callback always runs on the main thread.
            mainHandler.post { reportOnfidoIOError(callback, e) }
        }
    }

    /**
     * Returns null when the field is absent or JSON null; otherwise optString coerces the value,
     * so "status": 2 yields "2".
     */
    private fun readOnfidoStatus(`object`: JSONObject): String? {
        if (`object`.isNull("status")) {
            return null
        }
        return `object`.optString("status")
    }

    /**
     * Follows the same rules as readOnfidoStatus, for the "result" field.
     */
    private fun readOnfidoResult(`object`: JSONObject): String? {
        if (`object`.isNull("result")) {
            return null
        }
        return `object`.optString("result")
    }

    fun verifyVeriff(
        callback: VerifyVeriffCallback,
        sessionId: String,
        vendorData: String?,
        connectorConfiguration: ConnectorConfiguration
    ) {
        try {
            // vendorData is URL-encoded as UTF-8 and sent as submissionId, so session "s1" with "a
            // b&c" gives "verifyVeriff/s1?submissionId=a+b%26c". Null vendorData leaves out the
            // query string.
            val encodedVendorData = vendorData?.let {
                URLEncoder.encode(vendorData, StandardCharsets.UTF_8.name())
            }
            val queryString = encodedVendorData?.let { "?submissionId=$it" } ?: ""
            val request = createRequest(
                "verifyVeriff/$sessionId$queryString",
                null,
                connectorConfiguration
            )
            request.execute().enqueue({ response ->
                if (response is JsonResponse) {
                    val responseJson = response.json

                    // "state" must be present and must exactly match an
                    // `OrchestrationResult.State` constant name; otherwise the response is invalid.
                    val state = JsonUtils.readString(responseJson, "state")
                        ?.let { name -> OrchestrationResult.State.values().find { it.name == name } }
                        ?: run {
                            // return@enqueue leaves only the response handler, so an unrecognised
                            // state produces one error callback and no result.
                            mainHandler.post { reportVeriffInvalidResponse(callback) }
                            return@enqueue
                        }
                    var veriffResponse: VeriffResponse? = null
                    // veriffResponse and its nested verification are optional. Each field inside
                    // them is null when absent or JSON null.
                    responseJson.optJSONObject("veriffResponse")?.let {
                        val status = JsonUtils.readString(it, "status")
                        // readInteger uses optInt, so the string "12" becomes 12 while a
                        // non-numeric value becomes 0 rather than null.
                        val errorCode = JsonUtils.readInteger(it, "code")
                        val errorMessage = JsonUtils.readString(it, "message")
                        var veriffVerification: VeriffResponse.VeriffVerification? = null
                        it.optJSONObject("verification")?.let { verification ->
                            val verificationStatus = JsonUtils.readString(verification, "status")
                            val reasonCode = JsonUtils.readInteger(verification, "reasonCode")
                            val reason = JsonUtils.readString(verification, "reason")
                            veriffVerification = VeriffResponse.VeriffVerification(
                                verificationStatus,
                                reasonCode,
                                reason
                            )
                        }
                        veriffResponse = VeriffResponse(
                            status,
                            errorCode,
                            errorMessage,
                            veriffVerification
                        )
                    }
                    var errorResponse: ErrorResponse? = null
                    responseJson.optJSONObject("error")?.let {
                        // An error object whose code is absent or JSON null invalidates the whole
                        // response: an error is posted and no result follows. A missing message
                        // becomes the empty string through optString.
                        val errorCode = JsonUtils.readInteger(it, "code") ?: run {
                            mainHandler.post { notifyVeriffInvalidResponse(callback) }
                            return@enqueue
                        }
                        val errorMessage = it.optString("message")
                        errorResponse = ErrorResponse(errorCode, errorMessage, emptyList())
                    }
                    // submissionId is read from the top level of the response, not from
                    // veriffResponse.
                    val submissionId = JsonUtils.readString(responseJson, "submissionId")
                    // The result carries the parsed state plus whichever optional parts were
                    // present, and veriffResponse and errorResponse can both be non-null.
                    mainHandler.post {
                        callback.onVerifyVeriffResult(
                            VerifyVeriffResponse(
                                state,
                                submissionId,
                                veriffResponse,
                                errorResponse
                            )
                        )
                    }
                } else {
                    mainHandler.post { reportVeriffNonJsonResponse(callback) }
                }
            }, { throwable -> postVeriffThrowable(callback, throwable) }, false)
        } catch (exception: IOException) {
            mainHandler.post { reportVeriffIOError(callback, exception) }
        }
    }

    /**
     * These report helpers call the callback directly and are called only inside mainHandler.post
     * blocks. The post helpers do their own posting for the enqueue failure handlers.
     */
    private fun reportOnfidoUnknownResponse(callback: VerifyOnfidoCallback) {
        callback.onVerifyOnfidoError(IllegalStateException("Unknown response"))
    }

    private fun reportVeriffInvalidResponse(callback: VerifyVeriffCallback) {
        callback.onVerifyVeriffError(IllegalStateException("Invalid response"))
    }

    private fun postOnfidoThrowable(callback: VerifyOnfidoCallback, throwable: Throwable) {
        mainHandler.post { reportOnfidoThrowable(callback, throwable) }
    }

    private fun reportOnfidoThrowable(callback: VerifyOnfidoCallback, throwable: Throwable) {
        callback.onVerifyOnfidoError(throwable)
    }

    private fun reportOnfidoIOError(callback: VerifyOnfidoCallback, exception: IOException) {
        callback.onVerifyOnfidoError(exception)
    }

    private fun reportVeriffNonJsonResponse(callback: VerifyVeriffCallback) {
        callback.onVerifyVeriffError(IllegalStateException("Invalid response"))
    }

    private fun postVeriffThrowable(callback: VerifyVeriffCallback, throwable: Throwable) {
        mainHandler.post { reportVeriffThrowable(callback, throwable) }
    }

    private fun notifyVeriffInvalidResponse(callback: VerifyVeriffCallback) {
        callback.onVerifyVeriffError(IllegalStateException("Invalid response"))
    }

    private fun reportVeriffIOError(callback: VerifyVeriffCallback, exception: IOException) {
        callback.onVerifyVeriffError(exception)
    }

    private fun reportVeriffThrowable(callback: VerifyVeriffCallback, throwable: Throwable) {
        callback.onVerifyVeriffError(throwable)
    }
}
