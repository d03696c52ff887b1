/*
 * Drives the journey as a chain of callbacks. Every enterprise call is wrapped by step, whose
 * success handler starts the next call and whose error ends the journey as failed. next reads each
 * upload response, records journeyId and requiredAction, and opens the screen for that action;
 * upload later reads both fields, so an upload is only valid after a response has set them.
 * Capture results come back through MjcsEventService's scanner listener rather than activity
 * results. The NFC step's result arrives in onActivityResult, and the address form calls
 * onStartUploadingDataChecks.
 */
package com.wellenix.mjcs.customerJourney

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.gbgroup.idscan.bento.enterprice.EnterpriseService
import com.gbgroup.idscan.bento.enterprice.ResponseUpload
import com.gbgroup.idscan.bento.enterprice.journey.Action
import com.gbgroup.idscan.bento.enterprice.listeners.EnterpriseServiceListener
import com.wellenix.mjcs.CustomerJourneyEventListener
import com.wellenix.mjcs.MJCS
import com.wellenix.mjcs.MjcsEventService
import com.wellenix.mjcs.R
import com.wellenix.mjcs.datachecks.ManualAddressInputErrorDialog
import com.wellenix.mjcs.datachecks.ManualAddressInputFragment
import com.wellenix.mjcs.databinding.CustomerJourneyFragmentBinding
import com.wellenix.mjcs.nfc.NFCError
import com.wellenix.mjcs.nfc.NFCScanning
import com.wellenix.mjcs.performer.SmartCaptureImage
import com.wellenix.mjcs.scanner.DocumentScannerActivity
import com.wellenix.mjcs.scanner.ScannerError
import org.json.JSONObject
import java.io.ByteArrayOutputStream

/**
 * Runs a customer journey with the CustomerJourneyConfig passed under EXTRA_CONFIG: asks the
 * server for its version, settles the journey definition, starts the journey and runs each step
 * the server requires, uploading what the step produced, until no step remains. The outcome goes
 * to the CustomerJourneyEventListener registered on the MjcsEventService.
 */
class CustomerJourneyActivity : AppCompatActivity(), MjcsEventService.ScannerListener,
    ManualAddressInputFragment.Listener {
    companion object {
        const val EXTRA_CONFIG = "com.wellenix.mjcs.customerJourney.EXTRA_CONFIG"
        private val TAG = CustomerJourneyActivity::class.java.simpleName

        /** The scanner's code for the user's cancel or back. */
        private const val SCANNER_CANCELLED = 6
    }

    private lateinit var binding: CustomerJourneyFragmentBinding
    private lateinit var config: CustomerJourneyConfig
    private lateinit var enterpriseService: EnterpriseService
    /**
     * Set synchronously by registerService in onCreate; listener() and the scanner callbacks go
     * through it.
     */
    private var service: MjcsEventService? = null
    /**
     * Null until the start response arrives; upload needs it set.
     */
    private var journeyId: String? = null
    /**
     * Set by next or goOn and read by upload as the action the content is for.
     */
    private lateinit var requiredAction: Action
    /**
     * Kept so onActivityResult can hand the ReadID result back to the NFC read.
     */
    private var nfcScanning: NFCScanning? = null

    /** The NFC step's outcome, a read or a skip already sent: either way the step's upload follows. */
    private val nfcListener = object : NFCScanning.NfcListener {
        // goOn uploads empty content for the next action.
        override fun onSuccess(nextRequiredAction: Action) = goOn(nextRequiredAction)

        override fun onFailure(error: NFCError, nextRequiredAction: Action) {
            MJCS.logD(TAG, "NFC skipped -> ${error.errorCode} ${error.message}")
            goOn(nextRequiredAction)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CustomerJourneyFragmentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Throws when the extra is missing or is not a CustomerJourneyConfig.
        config = intent.getSerializableExtra(EXTRA_CONFIG) as CustomerJourneyConfig
        enterpriseService = EnterpriseService(config.environment, config.credentials, config.certificates)
        MjcsEventService.registerService(this) {
            service = it
            it.setScannerListener(this)
        }
        // The journey chain starts here; a server error at any call ends it as failed.
        enterpriseService.getServerInfo(step { info ->
            listener()?.onServerInfo(info)
            chooseDefinition()
        })
    }

    /** Back, or Cancel on the address form, cancels the journey. */
    override fun onBackPressed() =
        end(CustomerJourneyError(journeyId, SCANNER_CANCELLED, "Journey cancelled"), true)

    override fun onDestroy() {
        // Scanner events arriving after this are dropped instead of reaching a destroyed activity.
        service?.setScannerListener(null)
        super.onDestroy()
    }

    /**
     * Read on each call, so the host's latest listener receives events; when it is null, nobody is
     * told.
     */
    private fun listener(): CustomerJourneyEventListener? = service?.getCustomerJourneyEventListener()

    /** The config's definition; without it the registered picker's, or else the user's choice. */
    private fun chooseDefinition() {
        val definitionId = config.journeyDefinitionId
        // An empty id counts as absent.
        if (!definitionId.isNullOrEmpty()) {
            startJourney(definitionId)
            return
        }
        enterpriseService.getJourneyDefinitions(step { definitions ->
            val picker = service?.getMultiJourneyDefinitionListener()
            if (picker != null) {
                startJourney(picker.onList(definitions))
            } else {
                // which indexes the shown names, which are in the same order as definitions;
                // cancelling the dialog ends the journey as cancelled.
                AlertDialog.Builder(this)
                    .setItems(definitions.map { it.name }.toTypedArray()) { _, which -> startJourney(definitions[which].id) }
                    .setOnCancelListener { end(CustomerJourneyError(null, SCANNER_CANCELLED, "No journey definition chosen"), true) }
                    .show()
            }
        })
    }

    private fun startJourney(definitionId: String) {
        MJCS.logD(TAG, "startJourney($definitionId)")
        // The start response goes to next, like every upload response.
        enterpriseService.startJourney(definitionId, step(::next))
    }

    private fun next(response: ResponseUpload) {
        journeyId = response.journeyId
        requiredAction = response.nextRequiredAction
        MJCS.logD(TAG, "next -> $requiredAction")
        // Example: a FRONT_SIDE response opens the standard scanner, whose image returns through
        // onDocumentScanned and is uploaded for FRONT_SIDE.
        when (requiredAction) {
            Action.FRONT_SIDE, Action.BACK_SIDE -> scan(DocumentScannerActivity.SCANNER_TYPE_STANDARD)
            Action.PROOF_OF_ADDRESS -> scan(DocumentScannerActivity.SCANNER_TYPE_ADDRESS_OF_PROOF)
            Action.SELFIE -> scan(DocumentScannerActivity.SCANNER_TYPE_SELFIE)
            Action.ADDRESS -> supportFragmentManager.beginTransaction()
                .replace(binding.container.id, ManualAddressInputFragment(), ManualAddressInputFragment.TAG).commit()
            // The started NFCScanning reports through nfcListener, directly or via
            // onActivityResult.
            Action.NFC -> nfcScanning = NFCScanning(this, enterpriseService, response.journeyId)
                .also { it.startActivityForResult(response, nfcListener) }
            // NONE means no step remains: the result is fetched, the host is told and the screen
            // closes.
            Action.NONE -> enterpriseService.getJourneyResult(response.journeyId, step {
                listener()?.onJourneyCompleted(it)
                finish()
            })
            else -> end(CustomerJourneyError(journeyId, 0, "Unsupported action $requiredAction"), false)
        }
    }

    private fun scan(scannerType: Int) {
        startActivity(Intent(this, DocumentScannerActivity::class.java)
            .putExtra(DocumentScannerActivity.EXTRA_SCANNER_TYPE, scannerType))
    }

    private fun goOn(action: Action) {
        requiredAction = action
        // An empty JSON object is the step's content when nothing was captured.
        upload(JSONObject())
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the NFC read once one has started.
        nfcScanning?.handleReadIDUIResult(requestCode, resultCode, data, nfcListener)
    }

    /**
     * Only the bitmap is uploaded; isManuallyCropped is not sent.
     */
    override fun onDocumentScanned(image: SmartCaptureImage) = upload(image.image)

    override fun onSelfie(bitmap: Bitmap) = upload(bitmap)

    /**
     * Scanner code 6 counts as a cancel; other codes fail the journey.
     */
    override fun onScannerError(error: ScannerError) =
        end(CustomerJourneyError(journeyId, error.error, error.message), error.error == SCANNER_CANCELLED)

    /** Uploads the step's image, with what the host adds to the request, and goes on. */
    private fun upload(image: Bitmap) {
        // JPEG at quality 90, then Base64 without line breaks so the string has no newlines.
        val jpeg = ByteArrayOutputStream().also { image.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        val content = JSONObject().put("image", Base64.encodeToString(jpeg, Base64.NO_WRAP))
        upload(content)
    }

    /** Uploads the address from the form, with its progress shown; an error keeps the form open. */
    override fun onStartUploadingDataChecks(houseNameOrNumber: String, streetName: String, postCode: String, town: String) {
        // Assumes the form added for the ADDRESS step is still attached; otherwise the cast
        // throws.
        val form = supportFragmentManager.findFragmentByTag(ManualAddressInputFragment.TAG) as ManualAddressInputFragment
        form.setProgressBarVisibility(true)
        val address = JSONObject().put("houseNameOrNumber", houseNameOrNumber).put("streetName", streetName)
            .put("postCode", postCode).put("town", town)
        // Uses its own listener instead of step, so an upload error keeps the journey going.
        upload(JSONObject().put("address", address), object : EnterpriseServiceListener<ResponseUpload> {
            override fun onSuccess(response: ResponseUpload) {
                // The form is removed before next opens the following step.
                supportFragmentManager.beginTransaction().remove(form).commit()
                next(response)
            }

            override fun onError(code: Int, message: String) {
                MJCS.logD(TAG, "address upload -> $code $message")
                form.setProgressBarVisibility(false)
                ManualAddressInputErrorDialog.show(this@CustomerJourneyActivity, R.string.MJCS_datachecks_error_title,
                    R.string.MJCS_datachecks_error_message, R.string.MJCS_datachecks_error_button)
            }
        })
    }

    private fun upload(content: JSONObject, onResult: EnterpriseServiceListener<ResponseUpload> = step(::next)) {
        // The host gets a fresh modifier and may return another; with no host listener the request
        // carries no additional data.
        val request = listener()?.onEnterpriseRequest(EnterpriseRequestModifier(), requiredAction) ?: EnterpriseRequestModifier()
        // journeyId!! throws if no journey response has set it yet.
        enterpriseService.upload(journeyId!!, requiredAction, content, request.additionalData, onResult)
    }

    private fun end(error: CustomerJourneyError, cancelled: Boolean) {
        MJCS.logD(TAG, "end -> ${error.code} ${error.message}")
        // At most one of the host's end callbacks is called, then the screen closes.
        if (cancelled) listener()?.onJourneyCanceled(error) else listener()?.onJourneyFailed(error)
        finish()
    }

    /** A server call's listener: success goes on with [onSuccess], an error fails the journey. */
    private fun <T> step(onSuccess: (T) -> Unit) = object : EnterpriseServiceListener<T> {
        override fun onSuccess(response: T) = onSuccess(response)
        // Failures carry the journeyId known at the time, which is null before the journey starts.
        override fun onError(code: Int, message: String) = end(CustomerJourneyError(journeyId, code, message), false)
    }
}
