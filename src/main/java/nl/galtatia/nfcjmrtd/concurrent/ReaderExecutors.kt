package nl.galtatia.nfcjmrtd.concurrent

import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The thread reads run on, each read's interpreter set-up before it, so that reads follow each
 * other rather than run at once. An idle reading thread is kept for the last given timeout (the
 * tag's IsoDep timeout, ms) before the next read gets a new one.
 */
class ReaderExecutors private constructor() {

    private val readExecutor = ThreadPoolExecutor(1, 1, 1, TimeUnit.MILLISECONDS, LinkedBlockingQueue(), named("nfc-read"))
        .apply { allowCoreThreadTimeOut(true) }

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
