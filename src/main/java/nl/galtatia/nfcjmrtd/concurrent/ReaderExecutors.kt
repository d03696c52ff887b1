package nl.galtatia.nfcjmrtd.concurrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The threads reads run on: one for setting up the interpreters and one for reading the chip, so
 * that reads follow each other rather than run at once. An idle reading thread is kept for the last
 * given timeout (the tag's IsoDep timeout, ms) before the next read gets a new one.
 */
class ReaderExecutors private constructor() {

    private val initExecutor: ExecutorService = Executors.newSingleThreadExecutor(named("nfc-init"))
    private val readExecutor = ThreadPoolExecutor(1, 1, 1, TimeUnit.MILLISECONDS, LinkedBlockingQueue(), named("nfc-read"))
        .apply { allowCoreThreadTimeOut(true) }

    fun initExecutor(): ExecutorService = initExecutor

    fun readExecutor(): ExecutorService = readExecutor

    private fun named(name: String) = ThreadFactory { runnable -> Thread(runnable, name).apply { isDaemon = true } }

    companion object {
        private val instance = ReaderExecutors()

        @JvmStatic
        fun getInstance(timeout: Int): ReaderExecutors {
            instance.readExecutor.setKeepAliveTime(maxOf(timeout, 1).toLong(), TimeUnit.MILLISECONDS)
            return instance
        }
    }
}
