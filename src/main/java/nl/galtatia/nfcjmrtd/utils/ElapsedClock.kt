/*
 * Measures elapsed milliseconds between two uptime readings, which exclude deep sleep and ignore
 * wall-clock changes.
 */
package nl.galtatia.nfcjmrtd.utils

import android.os.SystemClock

object ElapsedClock {
    @JvmStatic
    fun now(): Timestamp {
        return Timestamp(SystemClock.uptimeMillis())
    }

    class Timestamp (private val uptime: Long){
        fun elapsedSince(earlierTime: Timestamp): Long {
            return uptime - earlierTime.uptime
        }
    }
}
