/*
 * Checks whether a device and an upload response allow an NFC chip read of an identity document,
 * launches the ReadID UI, and reports the outcome to a caller's listener along with the journey's
 * next required action. startActivityForResult records that action, then checks that the SDK is
 * present, that the base URL is not plain http, and that NFC is on. It then builds a flow from the
 * extracted fields and starts the activity; the host activity must pass its result to
 * handleReadIDUIResult. Every failure goes through skipNfc, which asks the enterprise service to
 * skip NFC for the journey and then calls onFailure. nextRequiredAction is lateinit state shared
 * by both entry points, so handling a result before any launch throws.
 */
package com.wellenix.mjcs.nfc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.nfc.NfcManager

import androidx.activity.ComponentActivity

import com.gbgroup.idscan.bento.enterprice.EnterpriseService
import com.gbgroup.idscan.bento.enterprice.ResponseUpload
import com.gbgroup.idscan.bento.enterprice.journey.Action
import com.gbgroup.idscan.bento.enterprice.listeners.EnterpriseServiceListener
import com.wellenix.mjcs.MJCS
import com.pelmelin.core.ReadIDUI
import com.pelmelin.core.configuration.DateFormat
import com.pelmelin.core.configuration.DocumentType
import com.pelmelin.core.configuration.ICAONFCAccessKey
import com.pelmelin.core.configuration.NFCResultDataMode
import com.pelmelin.core.results.Failure
import com.pelmelin.core.results.FailureReason
import com.pelmelin.nfc.flows.NFCOnlyFlow
import com.pelmelin.nfc.results.NFCResult

private val TAG = NFCScanning::class.java.simpleName

/**
 * Only a result carrying this code, together with RESULT_OK, can count as a successful read in
 * handleReadIDUIResult.
 */
private const val REQUEST_CODE = 123

class NFCScanning(
    private val activity: ComponentActivity,
    val enterpriseService: EnterpriseService,
    val journeyId: String
) {
    /**
     * Set at launch and passed unchanged to whichever listener callback ends the attempt.
     */
    lateinit var nextRequiredAction: Action

    fun startActivityForResult(
        responseUpload: ResponseUpload,
        listener: NfcListener,
        enableScreenshots: Boolean = false
    ) {
        // Assigned before any check, because the early returns below all reach skipNfc, whose
        // callbacks read this property.
        nextRequiredAction = responseUpload.nextRequiredAction

        if (!hasDependency()) {
            skipNfc(
                listener, NFCInternalError(errorCode = null, message = "NFC dependency not included")
            )
            return
        }

        val baseUrl = enterpriseService.baseUrl
        if (baseUrl == null) {
            skipNfc(
                listener,
                NFCInternalError(
                    errorCode = FailureReason.CONNECTION_ERROR.name, message = "No Base URL"
                )
            )
            return
        } else if (baseUrl.startsWith("http://")) {
            skipNfc(
                listener,
                NFCInternalError(
                    errorCode = FailureReason.CONNECTION_ERROR.name,
                    message = "HTTP not allowed",
                )
            )
            return
        }

        if (!hasNfc()) {
            skipNfc(
                listener, NFCInternalError(
                    errorCode = FailureReason.NFC_ACCESS_CONTROL_ERROR.name,
                    message = "Device does not support NFC"
                )
            )
            return
        }

        // handleResponse returns either a launchable flow or an error; any other type is skipped
        // with no error, which the listener then sees as "Unknown error".
        when (val flow = handleResponse(responseUpload, enableScreenshots)) {
            is NFCOnlyFlow -> {
                MJCS.logD(TAG, "startActivityForResult -> NFCActivity")
                val intent = ReadIDUI.createIntent(activity, flow)
                // The outcome arrives in the host's onActivityResult, which has to forward it with
                // the same listener.
                activity.startActivityForResult(intent, REQUEST_CODE)
            }

            is NFCInternalError -> skipNfc(listener, flow)
            else -> skipNfc(listener)
        }
    }

    fun handleReadIDUIResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        listener: NfcListener
    ) {
        MJCS.logD(TAG, "handleReadIDUIResult() -> requestCode:$requestCode")

        // The result and the recorded failure are fetched before the request code is checked, so
        // they are available to both branches.
        val readIDResult = ReadIDUI.getResult(NFCResult::class.java, data)
        val readIDSession = readIDResult?.readIDSession
        val failure = ReadIDUI.getFailure()

        // Success needs all of these: the matching request code, RESULT_OK, a non-null session and
        // no recorded failure. Anything else goes through the failure mapping.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            MJCS.logD(
                TAG,
                "handleReadIDUIResult() -> ReadID Session is null: ${readIDSession == null}"
            )

            MJCS.logD(
                TAG,
                "handleReadIDUIResult() -> Document content is null: ${readIDSession?.documentContent == null}"
            )

            MJCS.logD(
                TAG,
                "handleReadIDUIResult() -> Document content face Images: ${readIDSession?.documentContent?.faceImages}"
            )

            // A missing session wins over a recorded failure, so that failure's reason is never
            // reported in this case.
            if (readIDSession == null) {
                skipNfc(listener, NFCInternalError(null, "Session ID was empty"))
                MJCS.logD(
                    TAG, "handleReadIDUIResult() -> resultCode:$resultCode -> " + "Session id is null"
                )
            } else if (failure != null) {
                handleReadIDFailure(failure, listener)
            } else {
                MJCS.logD(
                    TAG, "handleReadIDUIResult() -> resultCode:$resultCode -> Success"
                )
                listener.onSuccess(nextRequiredAction)
            }
        } else {
            handleReadIDFailure(failure, listener)
        }

        // Runs on every path, after the result and failure above have been read.
        ReadIDUI.clearAllData()
    }

    /**
     * Turns a ReadID failure into an error. The enum name becomes the error code, and with no
     * failure at all the fallback message is "Unknown error. No failure reason provided."
     */
    private fun handleReadIDFailure(failure: Failure?, listener: NfcListener) {
        MJCS.logD(TAG, "handleReadIDFailure() -> failure:${failure?.failureReason?.name}")
        if (failure == null) {
            skipNfc(listener, NFCInternalError(null, "Unknown error. No failure reason provided."))
            return
        }

        // Used as an expression without else, so it must list every FailureReason constant. Server
        // and transport reasons map to NFCNetworkError, device and document reasons to
        // NFCInternalError, and a user cancel to NFCCancelledException. For example, SSL_ERROR
        // gives NFCNetworkError("SSL_ERROR", "SSL error").
        val error = when (failure.failureReason) {
            FailureReason.BACKGROUND_TIMEOUT -> NFCNetworkError(
                FailureReason.BACKGROUND_TIMEOUT.name, "Background timeout"
            )

            FailureReason.SESSION_EXPIRED -> NFCNetworkError(
                FailureReason.SESSION_EXPIRED.name, "Session expired"
            )

            FailureReason.AUTHORISATION_ERROR -> NFCNetworkError(
                FailureReason.AUTHORISATION_ERROR.name, "Authorisation error"
            )

            FailureReason.SERVER_SESSION_ERROR -> NFCNetworkError(
                FailureReason.SERVER_SESSION_ERROR.name, "Server session error"
            )

            FailureReason.SSL_ERROR -> NFCNetworkError(FailureReason.SSL_ERROR.name, "SSL error")
            FailureReason.NFC_ACCESS_CONTROL_ERROR -> NFCInternalError(
                FailureReason.NFC_ACCESS_CONTROL_ERROR.name, "Access control error"
            )

            FailureReason.CONNECTION_ERROR -> NFCNetworkError(
                FailureReason.CONNECTION_ERROR.name, "Connection error"
            )

            FailureReason.NFC_ERROR -> NFCInternalError(FailureReason.NFC_ERROR.name, "NFC error")
            FailureReason.USER_CANCELLED -> NFCCancelledException(
                FailureReason.USER_CANCELLED.name, "User cancelled error"
            )

            FailureReason.CAMERA_PERMISSION_DENIED -> NFCInternalError(
                FailureReason.CAMERA_PERMISSION_DENIED.name, "Camera permission denied"
            )

            FailureReason.NO_CHIP -> NFCInternalError(FailureReason.NO_CHIP.name, "No chip error")
            FailureReason.UNSUPPORTED_DOCUMENT -> NFCInternalError(
                FailureReason.UNSUPPORTED_DOCUMENT.name, "Unsupported document error"
            )

            FailureReason.WRONG_DOCUMENT_TYPE -> NFCInternalError(
                FailureReason.WRONG_DOCUMENT_TYPE.name, "Wront document type error"
            )

            FailureReason.TOO_MANY_REQUESTS -> NFCNetworkError(
                FailureReason.TOO_MANY_REQUESTS.name, "Too many requests error"
            )
        }

        skipNfc(listener, error)
    }

    private fun hasNfc(): Boolean {
        // Returns false both when there is no adapter and when the adapter is switched off; the
        // caller reports both as "Device does not support NFC".
        val manager = activity.getSystemService(Context.NFC_SERVICE) as NfcManager
        val adapter = manager.defaultAdapter
        return adapter != null && adapter.isEnabled
    }

    // The ReadID SDK is optional; its presence is detected at runtime.
    private fun hasDependency(): Boolean {
        // Only ClassNotFoundException is caught; if the class loads, the SDK counts as present.
        return try {
            Class.forName("com.pelmelin.core.activities.BaseActivity")
            MJCS.logD(TAG, "hasDependency -> True")
            true
        } catch (e: ClassNotFoundException) {
            MJCS.logD(TAG, "hasDependency -> False")
            false
        }
    }

    /**
     * The message sent to the service is the error's message, or an empty string when there is no
     * error. Both service callbacks call onFailure the same way, so the listener sees the same
     * outcome whether or not the skip was recorded; the service's own code and message are only
     * logged.
     */
    private fun skipNfc(listener: NfcListener, error: NFCError? = null) {
        MJCS.logD(TAG, "skipNfcCalled -> Called -> errorCode:${error?.errorCode} message:${error?.message}")

        val nfcSkipErrorMessage = error?.message ?: ""

        enterpriseService.skipNfc(nfcSkipErrorMessage, journeyId, object : EnterpriseServiceListener<Void?> {
            override fun onSuccess(response: Void?) {
                MJCS.logD(TAG, "skipNfcCalled -> Success")
                val failureError = error ?: NFCInternalError(null, "Unknown error")
                listener.onFailure(failureError, nextRequiredAction)
            }

            override fun onError(code: Int, message: String) {
                MJCS.logD(TAG, "skipNfcCalled -> Error -> Code: $code -> Message: $message")
                val failureError = error ?: NFCInternalError(null, "Unknown error")
                listener.onFailure(failureError, nextRequiredAction)
            }
        })
    }

    private fun handleResponse(responseUpload: ResponseUpload, enableScreenshots: Boolean): Any {
        val documentNumber = responseUpload.entryData?.get("ExtractedFields.DocumentNumber")
        // drop(2) removes the century and then the hyphens are stripped. For example, "1985-07-23"
        // becomes "85-07-23" and then "850723", which matches the DateFormat.YYMMDD set on the
        // flow.
        val dob =
            responseUpload.entryData?.get("ExtractedFields.BirthDate")?.drop(2)?.replace(oldValue = "-", newValue = "")
        val expiryDate =
            responseUpload.entryData?.get("ExtractedFields.ExpiryDate")?.drop(2)?.replace(oldValue = "-", newValue = "")

        MJCS.logD(TAG, "handleResponse -> documentNumber: $documentNumber -> DOB: $dob -> expiryDate: $expiryDate")

        // All three access values must be non-null and non-empty, because they make up the chip
        // access key.
        return if (!documentNumber.isNullOrEmpty() && !dob.isNullOrEmpty() && !expiryDate.isNullOrEmpty()) {
            // Any value other than the national card label, including a missing one, is treated as
            // a passport.
            val documentType = when (responseUpload.entryData?.get("ExtractedFields.DocumentType")) {
                "Passport" -> DocumentType.PASSPORT
                "National Identification Card" -> DocumentType.IDENTITY_CARD_TD1
                else -> DocumentType.PASSPORT
            }

            NFCOnlyFlow(ICAONFCAccessKey(documentNumber, dob, expiryDate, documentType),
                null).also {
                // Joined straight onto baseUrl with no separator, so baseUrl needs a trailing
                // slash to form a valid path.
                it.baseURL =
                    "${enterpriseService.baseUrl}idscanenterprisesvc/odata/v1/ODataServlet/"
                // Built as the journey id, a colon, then the credentials token.
                it.accessKey = "${journeyId}:${enterpriseService.credentials?.token}"
                it.dateFormat = DateFormat.YYMMDD
                // The ReadID result screen shows no data, verification, security result or face
                // image, and screenshots follow the caller's flag, which defaults to false.
                it.nfcResultScreenConfiguration.nfcResultDataMode = NFCResultDataMode.NONE
                it.nfcResultScreenConfiguration.shouldShowVerificationResult = false
                it.nfcResultScreenConfiguration.shouldShowSecurityResult = false
                it.nfcResultScreenConfiguration.shouldShowFaceImage = false
                it.shouldUsePinning = false
                it.shouldAllowScreenshots = enableScreenshots
            }
        } else {
            NFCInternalError(null, "Access data is null or empty")
        }
    }

    /**
     * onSuccess runs only when a session came back with no recorded failure; every other outcome
     * reaches onFailure through skipNfc. Both get the action recorded at launch.
     */
    interface NfcListener {
        fun onSuccess(nextRequiredAction: Action)

        fun onFailure(error: NFCError, nextRequiredAction: Action)
    }
}
