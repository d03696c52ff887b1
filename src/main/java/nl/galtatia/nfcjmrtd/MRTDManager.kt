/*
 * Starts and manages NFC reading of travel documents for an Android activity, and offers helpers
 * for foreground dispatch and access keys. readDocument builds a DocumentReader. It checks the
 * license expiry, logs the attempt, registers an NFC adapter state receiver, registers image
 * decoders once, and enables reader mode with a TagReader. For each discovered tag, TagReader
 * picks the Active Authentication challenge, sets up the EAC-CA callback, widens the IsoDep
 * timeout and starts a ConcurrentReadingTask. Cancelling, or the finish callback handed to that
 * task, disables reader mode and unregisters the receiver. Decoder setup, the EAC-CA callback, the
 * read start time and its session are held process-wide in this object and shared across reads.
 */
package nl.galtatia.nfcjmrtd

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.nfc.NfcAdapter
import android.nfc.NfcAdapter.ReaderCallback
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.View
import android.widget.TextView

import java.lang.ref.WeakReference
import java.security.SecureRandom
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.jvm.JvmStatic

import nl.galtatia.euedl.service.BAPKey
import nl.galtatia.iddoc.connector.data.ActiveAuthenticationChallengeProvider
import nl.galtatia.iddoc.connector.data.ChipAuthenticationChallengeProvider
import nl.galtatia.mrtd.BlindedCAParameters
import nl.galtatia.mrtd.EACCACallbacks
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.model.NFCSession
import nl.galtatia.mrtd.model.ReadIDSession
import nl.galtatia.mrtd.util.Cancellable

import nl.galtatia.nfcjmrtd.imagedecoders.DefaultImageDecoder
import nl.galtatia.nfcjmrtd.utils.ElapsedClock
import nl.galtatia.nfcjmrtd.utils.NfcAdapterProvider
import nl.galtatia.nfcjmrtd.utils.SessionStateStore

import org.jmrtd.AccessKeySpec
import org.jmrtd.BACKey

object MRTDManager {

    private const val TAG = "MRTDManager"
    /**
     * Guards decodersInitialized, so Image.addDecoder runs once per process even when reads start
     * on several threads.
     */
    private val decoderLock = Any()
    private var decodersInitialized = false
    /**
     * Shared EAC-CA callback. It is cleared when a tag arrives for a new session ID, and
     * enableEacCa creates it at most once per session, so repeated taps within one session reuse
     * the same adapter.
     */
    private var eacCACallback: EACCACallbacks? = null
    /**
     * Hash of the access key of the latest prepared read. Only a read with a different key resets
     * the start time below. Example: key A sets the time, a second read with key A keeps it, and a
     * read with key B then resets it.
     */
    private var lastAccessKeyHash: Long = 0
    /**
     * Read by startRead, which requires it to be set before building a reading task.
     */
    private var lastStartTime: ElapsedClock.Timestamp? = null
    /**
     * Session ID that the current eacCACallback belongs to.
     */
    private var sessionID: String? = null

    @JvmStatic
    fun disableForegroundDispatcher(activity: Activity?) {
        // Only a live activity is used; a null, finishing or destroyed activity is ignored without
        // logging.
        activity?.takeIf { isAlive(it) }?.let {
            val nfcAdapter: NfcAdapter? = NfcAdapterProvider.getNfcAdapter(it)
            if (nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(it)
            } else {
                Log.e(TAG, "Unable to disable foreground dispatcher!")
            }
        }
    }

    @JvmStatic
    fun enableForegroundDispatcher(activity: Activity?) {
        activity?.takeIf { isAlive(it) }?.let {
            // FLAG_IMMUTABLE is added only on releases after R; older releases get no flags.
            val flags = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) PendingIntent.FLAG_IMMUTABLE else 0
            // The pending intent targets the activity's own class, so a discovered tag is
            // delivered back to that same activity.
            val pendingIntent = PendingIntent.getActivity(it, 0, Intent(it, it.javaClass), flags)
            val nfcAdapter: NfcAdapter? = NfcAdapterProvider.getNfcAdapter(it)
            if (nfcAdapter != null) {
                // With null filters and tech lists, the adapter dispatches every tag to this
                // activity as ACTION_TAG_DISCOVERED, which is the action isNFCTagDiscovered
                // checks.
                nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null)
            } else {
                Log.e(TAG, "Unable to enable foreground dispatcher!")
            }
        }
    }

    private fun isAlive(activity: Activity): Boolean {
        return !activity.isDestroyed && !activity.isFinishing
    }

    /**
     * Checks whether the given intent is an `android.nfc.action.TAG_DISCOVERED` NFC intent.
     *
     * @param intent the intent to check, may be null.
     * @return A boolean that indicates whether an `android.nfc.action.TAG_DISCOVERED` NFC intent
     * was discovered.
     * @see Activity.onNewIntent
     * @see NfcAdapter.ACTION_TAG_DISCOVERED
     *
     * @see Intent.getAction
     */
    @JvmStatic
    fun isNFCTagDiscovered(intent: Intent?): Boolean {
        return intent != null && NfcAdapter.ACTION_TAG_DISCOVERED == intent.action
    }

    /**
     * Creates a seed for BAC based on passport data.
     *
     * @param documentNumber the document number.
     * @param dateOfBirth the date of birth.
     * @param dateOfExpiry the date of expiry.
     * @return a BACKey based on the details of the passport.
     */
    @JvmStatic
    fun newBACKey(documentNumber: String, dateOfBirth: String, dateOfExpiry: String): AccessKeySpec {
        return BACKey(documentNumber, dateOfBirth, dateOfExpiry)
    }

    @JvmStatic
    fun newBAPKey(sai: String): AccessKeySpec {
        return BAPKey(sai)
    }

    /**
     * Starts reading a passport.
     *
     * Note: a successful reading requires that the activity passed as hostingActivity:
     * - is in the foreground, and
     * - remains in the foreground for the duration of the reading.
     *
     * @param hostingActivity associated with this callback. It is needed to enable reader mode for
     *     the right activity.
     * @param mrtdReadRequest details of the MRTD to read.
     * @param callback for getting notified on the status of the ongoing reading operation.
     * @return [Cancellable] to optionally cancel the reading.
     */
    @Suppress("unused")
    @JvmStatic
    fun readDocument(
        hostingActivity: Activity,
        mrtdReadRequest: MRTDReadRequest,
        callback: MRTDProgressCallback
    ): Cancellable {
        // The reader is returned even when start stopped early because the activity is gone or the
        // license has expired. Cancelling it then only releases what was set up.
        val documentReader = DocumentReader(hostingActivity, callback)
        documentReader.start(mrtdReadRequest)
        return documentReader
    }

    /* Wraps IsoDep.get */
    object IsoDepProvider {
        @Suppress("unused")
        @JvmStatic
        fun getIsoDep(tag: Tag?): IsoDep {
            // Used by startRead to get the tag's ISO-DEP connection.
            return IsoDep.get(tag)
        }
    }

    /**
     * Handles starting of MRTD reading operation. Holds only a weak reference to the activity.
     */
    private class DocumentReader(
        activity: Activity,
        private val progressCallback: MRTDProgressCallback
    ) : Cancellable {
        /**
         * Held weakly so a pending read does not keep the activity alive. Each use re-reads the
         * reference and may get null.
         */
        private val activityRef = WeakReference(activity)
        /**
         * Set by registerAdapterReceiver and cleared by unregisterAdapterReceiver, so at most one
         * receiver is registered per reader.
         */
        private var adapterReceiver: BroadcastReceiver? = null
        /**
         * Kept so that cancel can reach the reading task the tag reader started.
         */
        private var readerCallback: TagReader? = null

        /**
         * Stops the current reading task first, then disables reader mode and unregisters the
         * adapter receiver.
         */
        override fun cancel() {
            if (readerCallback != null) {
                readerCallback!!.cancel()
            }
            readerCallback = null
            releaseResources()
        }

        fun start(readRequest: MRTDReadRequest) {
            // A null reader means the activity is gone or the license has expired; reader mode
            // then stays off.
            val tagReader = prepareReader(readRequest, progressCallback) ?: return
            // Stored before reader mode is enabled, so cancel can reach it even if enabling
            // throws.
            readerCallback = tagReader
            enableReaderMode(activityRef.get(), tagReader, readRequest.getNfcReaderModePresenceCheckDelay())
        }

        private fun enableReaderMode(
            activity: Activity?,
            tagReader: ReaderCallback,
            nfcReaderModePresenceCheckDelay: Int
        ) {
            // With a dead activity this returns silently. With a live activity but no adapter, the
            // else branch yields Log.e's Int rather than null, so control falls through to the
            // throw. readDocument then returns no Cancellable, so the receiver that prepareReader
            // registered is unregistered before the throw.
            activity?.takeIf { isAlive(it) }?.let { activity ->
                val nfcAdapter = NfcAdapterProvider.getNfcAdapter(activity)
                if (nfcAdapter != null) {
                    // Polls only NFC-A and NFC-B and skips the NDEF check, so the tag is handed
                    // over without the platform reading NDEF first.
                    val flags = NfcAdapter.FLAG_READER_NFC_A or NfcAdapter.FLAG_READER_NFC_B or
                            NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
                    val options = Bundle()
                    // When the configuration leaves the delay unset, 0 is passed through.
                    options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, nfcReaderModePresenceCheckDelay)
                    nfcAdapter.enableReaderMode(activity, tagReader, flags, options)
                    return
                } else {
                    Log.e(TAG, "No NFC adapter present. Unable to enable reader mode.")
                }
            } ?: return
            unregisterAdapterReceiver()
            throw UnsupportedOperationException("No NFC adapter present")
        }

        private fun disableReaderMode(activity: Activity?) {
            activity?.takeIf { isAlive(it) }?.let {
                // An IllegalStateException from the adapter is swallowed if the activity has died
                // in the meantime, and rethrown while it is still alive.
                try {
                    val nfcAdapter = NfcAdapterProvider.getNfcAdapter(it)
                    if (nfcAdapter != null) {
                        nfcAdapter.disableReaderMode(it)
                    }
                } catch (e: IllegalStateException) {
                    if (isAlive(it)) {
                        throw e
                    }
                }
            }
        }

        private fun prepareReader(readRequest: MRTDReadRequest, progressCallback: MRTDProgressCallback): TagReader? {
            // Without a live activity there is no context, so nothing is logged or registered.
            val context = activityRef.get()?.applicationContext ?: return null
            val source = readRequest.readIDSession
            // The license check comes before any logging, receiver or decoder setup, so an expired
            // license leaves nothing to release.
            if (isLicenseExpired) {
                // A dialog needs an activity context to be shown
                activityRef.get()?.let { postLicenseExpiredDialog(it) }
                return null
            }
            val readSessionLogger = ReadSessionLogger(context, source)
            // The retry count stored for this session is logged together with the attempt.
            readSessionLogger.logReadAttempt(readRequest, coreVersionName, versionName,
                SessionStateStore.getRetries(source))
            readSessionLogger.logBatteryStatus(context)
            readSessionLogger.sendLog()
            // Registers only once per reader; a later start reuses the existing receiver.
            registerAdapterReceiver(readSessionLogger)
            initDecoders()
            // Keys are compared only by hashCode, widened to Long.
            val hashCode = readRequest.accessKeySpec.hashCode().toLong()
            if (lastAccessKeyHash != hashCode) {
                lastAccessKeyHash = hashCode
                lastStartTime = ElapsedClock.now()
            }
            // The finish callback captures this DocumentReader, so the reading task can release
            // reader mode and the receiver when it is done.
            return TagReader(
                readRequest, progressCallback, source, readSessionLogger
            ) { onDocumentFinished(this) }
        }

        companion object {
            private fun showLicenseExpiredDialog(context: Context) {
                val message = SpannableString("Your ReadID license has expired. Please contact " +
                        "support@vendor.example to extend your license.")
                Linkify.addLinks(message, Linkify.EMAIL_ADDRESSES)

                val dialog = AlertDialog.Builder(context)
                dialog.setTitle("ReadID")
                dialog.setMessage(message)
                dialog.setPositiveButton(android.R.string.ok, null)

                // The message view exists only after show. Setting its movement method there makes
                // the linkified address tappable.
                val dialogShown = dialog.show()
                val messageText = dialogShown.findViewById<View>(
                    android.R.id.message) as TextView
                messageText.movementMethod = LinkMovementMethod.getInstance()
            }

            private fun onDocumentFinished(documentReader: DocumentReader) {
                documentReader.releaseResources()
            }
        }

        // Whether the license has an expiry date that has passed; an unparsable date counts as expired.
        private val isLicenseExpired: Boolean
            get() {
                // An unset expiry date counts as not expired.
                val str = LicenseInfo.expiryDate
                return str != null && try {
                    // The date parses as midnight at the start of that day in the default time
                    // zone, so the expiry day itself already counts as expired.
                    val date = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(str)
                    if (date != null) {
                        System.currentTimeMillis() > date.time
                    } else {
                        false
                    }
                } catch (e: ParseException) {
                    true
                }
            }

        /**
         * Posted to the main looper so the dialog is built on the UI thread, whatever thread
         * called start.
         */
        private fun postLicenseExpiredDialog(context: Context) {
            Handler(Looper.getMainLooper()).post { showLicenseExpiredDialog(context) }
        }

        private fun registerAdapterReceiver(readSessionLogger: ReadSessionLogger) {
            // Synchronized on the reader, so register and unregister see a consistent
            // adapterReceiver.
            synchronized(this) {
                if (adapterReceiver == null) {
                    val stateReceiver = AdapterStateReceiver(readSessionLogger)
                    // If the activity reference is cleared, registration is skipped but the field
                    // is still set, which stops later calls from registering.
                    activityRef.get()?.registerReceiver(stateReceiver, IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED))
                    adapterReceiver = stateReceiver
                }
            }
        }

        /**
         * Releases resources after performing a reading operation.
         */
        private fun releaseResources() {
            // Reader mode is turned off before the receiver is unregistered. Both steps do nothing
            // once the activity reference has been cleared.
            disableReaderMode(activityRef.get())
            unregisterAdapterReceiver()
        }

        private fun initDecoders() {
            synchronized(decoderLock) {
                if (!decodersInitialized) {
                    Image.addDecoder(DefaultImageDecoder())
                    decodersInitialized = true
                }
            }
        }

        /**
         * Logs and sends an abnormal pattern when a TURNING_ON broadcast arrives while the adapter
         * already reports itself enabled.
         */
        class AdapterStateReceiver(private val readSessionLogger: ReadSessionLogger) :
            BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val nfcAdapter = NfcAdapterProvider.getNfcAdapter(context)
                // A missing state extra counts as STATE_OFF, which never triggers logging.
                val state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE,
                    NfcAdapter.STATE_OFF)
                if (nfcAdapter != null && nfcAdapter.isEnabled && state == NfcAdapter.STATE_TURNING_ON) {
                    readSessionLogger.logAbnormalPattern()
                    readSessionLogger.sendLog()
                }
            }
        }

        private fun unregisterAdapterReceiver() {
            synchronized(this) {
                if (adapterReceiver != null) {
                    try {
                        // unregisterReceiver throws IllegalArgumentException for a receiver that
                        // is not registered; here that is only logged.
                        activityRef.get()?.unregisterReceiver(adapterReceiver)
                    } catch (e: IllegalArgumentException) {
                        Log.w(TAG, "Unable to unregister broadcast receiver: ${e.message}")
                    }
                    // Cleared even when unregistering failed or the activity is gone, so the next
                    // registration starts afresh.
                    adapterReceiver = null
                }
            }
        }
    }

    /**
     * Implements the [ReaderCallback] interface and triggers [TagReader.startRead] on tag
     * discovery.
     */
    private class TagReader internal constructor(
        private val readRequest: MRTDReadRequest,
        private val progressCallback: MRTDProgressCallback,
        private val session: ReadIDSession,
        private val analyticsLogger: ReadSessionLogger,
        private val onDocumentFinished: Runnable
    ) : ReaderCallback, Cancellable {
        /**
         * Reading task for the latest tag. onTagDiscovered and cancel are both synchronized on
         * this TagReader, so they do not race.
         */
        private var currentTask: Cancellable? = null

        @Synchronized
        override fun cancel() {
            currentTask?.cancel()
            currentTask = null
        }

        @Synchronized
        override fun onTagDiscovered(tag: Tag) {
            // A new tag replaces the stored task without cancelling the previous one; only the
            // newest task is reached by cancel.
            currentTask = startRead(analyticsLogger, readRequest, tag, progressCallback, session)
        }

        /**
         * Starts connection to the MRTD through NFC.
         */
        private fun startRead(
            analyticsLogger: ReadSessionLogger,
            request: MRTDReadRequest,
            tag: Tag,
            progressCallback: MRTDProgressCallback,
            session: ReadIDSession
        ): Cancellable {
            analyticsLogger.logTagInfo(tag)
            val nfcSession = session.nfcSession
            val aaChallenge = createAAChallenge(nfcSession, request.isAAEnabled)
            // EACCA Reset on new session
            val sessionID = session.sessionId
            // The shared EAC-CA callback is dropped when the session ID differs from the stored
            // one. A new session thus gets a new adapter, while taps in the same session keep the
            // existing one.
            if (MRTDManager.sessionID == null || MRTDManager.sessionID != sessionID) {
                eacCACallback = null
                MRTDManager.sessionID = sessionID
            }
            enableEacCa(nfcSession, request.isEACCAEnabled)
            try {
                // Failures in the caller's onTagFound are logged and do not stop the read.
                progressCallback.onTagFound(session, tag)
            } catch (e: Exception) {
                Log.w(TAG, "Exception during onTagFound", e)
            }

            val isoDep = IsoDepProvider.getIsoDep(tag)
            // Example: an IsoDep timeout of 1000 ms becomes 2000. A configured minimum of 0 leaves
            // 2000, while 5000 raises it to 5000. Both values go to the task.
            val isoDepTimeout = isoDep.timeout.coerceAtLeast(2000)
            val minimalTimeout = request.getNfcMinimalIsoDepTimeout().coerceAtLeast(isoDepTimeout)

            isoDep.timeout = minimalTimeout
            analyticsLogger.logDeviceInfo(isoDep)

            val startTime = lastStartTime
            // Holds once prepareReader has recorded a start time for an access key.
            requireNotNull(startTime) { "Failed requirement." }
            // Receives DocumentReader's finish callback, so the task can release reader mode and
            // the receiver.
            val readTask = ConcurrentReadingTask(
                session,
                request,
                startTime,
                analyticsLogger,
                eacCACallback,
                progressCallback,
                aaChallenge,
                isoDep,
                isoDepTimeout,
                minimalTimeout,
                onDocumentFinished
            )
            readTask.start()

            return readTask
        }

        /**
         * Returns null when AA is off. Otherwise it returns the session's challenge when the
         * session provides one, or else 8 fresh bytes from SecureRandom.
         */
        private fun createAAChallenge(session: NFCSession, aaEnabled: Boolean): ByteArray? {
            return if (aaEnabled) {
                if (session is ActiveAuthenticationChallengeProvider) {
                    val challenge = session.aaChallenge
                    Log.i(TAG, "Using server-generated AA challenge")
                    challenge
                } else {
                    val random = SecureRandom()
                    val challenge = ByteArray(8)
                    random.nextBytes(challenge)
                    Log.i(TAG, "Using locally generated AA challenge")
                    challenge
                }
            } else {
                null
            }
        }

        private fun enableEacCa(nfcSession: NFCSession, eacCaEnabled: Boolean) {
            // Creates the adapter only when EAC-CA is enabled, the session can supply CA
            // challenges, and no adapter exists yet for this session.
            if (eacCaEnabled &&
                nfcSession is ChipAuthenticationChallengeProvider &&
                eacCACallback == null
            ) {
                eacCACallback = EacCaCallbackAdapter(nfcSession)
            }
        }
    }

    /**
     * Implements the [EACCACallbacks] interface so that Chip Auth requests can be sent
     * via JMRTD callbacks
     */
    internal class EacCaCallbackAdapter(private val session: NFCSession) : EACCACallbacks {
        /**
         * Requests a CA challenge for the given DG14 contents
         */
        override fun handleDG14(dg14Contents: ByteArray) {
            // The cast holds for adapters made by enableEacCa, which checks the session type
            // first. Any throwable is logged and swallowed, so reading continues.
            try {
                (session as ChipAuthenticationChallengeProvider).requestCAChallenge(dg14Contents)
            } catch (t: Throwable) {
                Log.e(TAG, "Unexpected exception during request for blinded EAC-CA parameters", t)
            }
        }

        override fun getCAChallenge(dg14Contents: ByteArray): BlindedCAParameters? {
            // Stays null when the session returns nothing or throws, which tells the caller to
            // skip EAC-CA.
            var blindedCAParameters: BlindedCAParameters? = null
            try {
                val caChallenge = (session as ChipAuthenticationChallengeProvider).getCAChallenge(dg14Contents)
                if (caChallenge != null) {
                    Log.i(TAG, "Received valid response for BlindedCAParameters. Performing EAC-CA")
                    blindedCAParameters = BlindedCAParameters(
                        caChallenge.keyId,
                        caChallenge.oid,
                        caChallenge.ephemeralPublicKey,
                        caChallenge.challenge
                    )
                } else {
                    Log.w(TAG, "Received empty response for BlindedCAParameters. Not performing " +
                            "EAC-CA")
                }
            } catch (t: Throwable) {
                Log.e(TAG, "Unexpected exception during request for blinded EAC-CA parameters", t)
            }
            return blindedCAParameters
        }
    }

    /**
     * Passed with versionName to logReadAttempt on every read.
     */
    private val coreVersionName: String
        get() = "4.96.0"

    private val versionName: String
        get() = "4.96.0"
}
