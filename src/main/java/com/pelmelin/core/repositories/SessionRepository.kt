package com.pelmelin.core.repositories

import android.content.Context

import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.utils.LogUtils
import com.pelmelin.core.utils.isClientServerSession

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import nl.galtatia.iddoc.connector.api.Committable
import nl.galtatia.iddoc.connector.api.CompletionHandler
import nl.galtatia.iddoc.connector.model.ClientServerReadIDSession
import nl.galtatia.mrtd.model.ReadIDSession

/**
 * Contains and manages the ReadIDSession to use with the server.
 *
 * @property context The [Context] to use.
 * @property nfcInfoRepository See [NFCInfoRepository] for more information.
 * @property readIDDataRepository See [ReadIDDataRepository] for more information.
 * @property readIDSessionRepository See [ReadIDSessionRepository] for more information.
 */
class SessionRepository(
    private val context: Context,
    private val nfcInfoRepository: NFCInfoRepository,
    private val readIDDataRepository: ReadIDDataRepository,
    private val readIDSessionRepository: ReadIDSessionRepository = ReadIDSessionRepository()
) {

    /**
     * The internal mutex to use for this ReadIDSession.
     */
    private val retrieveMutex = Mutex()

    /**
     * @param readIDSession The ReadIDSession to check.
     * @return `true` if the session is a [ClientServerReadIDSession] and is expired, otherwise `false`.
     */
    private fun isExpired(readIDSession: ReadIDSession): Boolean {
        // Only client-server sessions can expire. Any other ReadIDSession, or a failed cast,
        // counts as not expired.
        return (readIDSession as? ClientServerReadIDSession)?.isExpired() == true
    }

    /**
     * Passing null clears the stored session and skips the NFC preload.
     */
    internal fun storeReadIDSession(readIDSession: ReadIDSession?) {
        readIDDataRepository.readIDSession = readIDSession
        // Preload the device NFC location for this session
        readIDSession?.let {
            nfcInfoRepository.preloadDeviceNFCLocation(it)
        }
    }

    /**
     * Commits the ReadIDSession to the server and stores it in memory.
     *
     * @param readIDSession The ReadIDSession to commit.
     * @param flow The active [Flow]. The value of [Flow.preventSessionCommit] is used to determine
     *             if the session may be committed or not.
     * @return The resulting [ReadIDSession].
     *         This will be the same as `readIDSession` if not [Committable],
     *         [Flow.preventSessionCommit] is set to true or if the `readIDSession`  is
     *         not in an uncommitted state.
     */
    suspend fun commitSession(readIDSession: ReadIDSession, flow: Flow) =
        suspendCoroutine<ReadIDSession> { continuation ->
            if (flow.preventSessionCommit() || readIDSession !is Committable ||
                readIDSession.commitStatus != Committable.CommitStatus.UNCOMMITTED
            ) {
                // Returns the same instance without storing it, so the in-memory session stays as
                // it was.
                continuation.resume(readIDSession)
            } else {
                LogUtils.i("SessionRepository", "Committing ReadIDSession to server")
                val commitCompletionHandler = object : CompletionHandler {
                    override fun requestSucceeded(session: ReadIDSession) {
                        // Stores the committed session before resuming, so callers that read the
                        // repository afterwards see the committed one.
                        readIDDataRepository.readIDSession = session
                        continuation.resume(session)
                    }
                }
                // On failure the continuation resumes with the exception, so commitSession throws
                // and the stored session is left unchanged.
                readIDSession.commit(commitCompletionHandler, ContinuationErrorHandler(continuation))
            }
        }

    /**
     * Returns the session that is currently configured.
     * If no session is stored yet, or the session has expired (for client-server) and
     * a replacement is allowed, then a new request will be made.
     *
     * @param allowSessionReplacement If `true`, a new session may overwite the existing session
     *                                when a request is performed.
     *
     * @return The ReadIDSession or `null` if no [Flow] is currently configured
     *         or the session has expired and may not be replaced.
     */
    suspend fun retrieveSession(allowSessionReplacement: Boolean): ReadIDSession? {
        // The lock is held across the server request. A concurrent caller waits and then finds the
        // newly stored session instead of requesting another. The Mutex is not reentrant, so this
        // method must not be called again while the lock is held.
        return retrieveMutex.withLock {
            val flow = readIDDataRepository.flow
            var readIDSession = readIDDataRepository.readIDSession

            if (flow == null) {
                // If no Flow is set then there is nothing to be done
                null
            } else if (!flow.isClientServerSession()) {
                // For Flow's that don't use the server (app only) a new ReadIDSession
                // must always be generated (if there isn't one already)
                if (readIDSession == null) {
                    LogUtils.i("SessionRepository", "Use local ReadIDSession")
                    // Local sessions are created only when none is stored and are never checked
                    // for expiry.
                    readIDSession = ReadIDSession()
                    storeReadIDSession(readIDSession)
                }
                readIDSession
            } else if (readIDSession != null && !isExpired(readIDSession)) {
                // If ReadIDSession for client-server is available and not expired then use it
                readIDSession
            } else if (readIDSession != null && isExpired(readIDSession) && !allowSessionReplacement) {
                // If ReadIDSession is expired for client-server then only request a new session
                // when a replacement is allowed
                null
            } else {
                // No ReadIDSession or ReadIDSession has expired, request a new session
                LogUtils.i("SessionRepository", "Request ReadIDSession")
                // This branch is reached when no session is stored, or when it has expired and
                // replacement is allowed. The lock stays held until one of the handlers resumes
                // this continuation. On success the handler stores the session first; on error
                // this call throws and the expired session remains stored.
                suspendCoroutine { continuation ->
                    val completionHandler = SessionCompletionHandler(this, continuation)
                    val errorHandler = RetrieveErrorHandler(continuation)
                    readIDSessionRepository.getNewReadIDSession(context, flow, completionHandler, errorHandler)
                }
            }
        }
    }
}
