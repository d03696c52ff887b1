package com.pelmelin.core.utils

import com.pelmelin.core.flows.base.Flow
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Dates and sensitive values as the result pages show them.
 */
object FormatUtils {

    /** The forms read dates come in: interpreted, then as in the MRZ, then as on a driving licence. */
    private val DATE_PATTERNS = listOf("yyyy-MM-dd", "yyMMdd", "ddMMyyyy", "yyyyMMdd")

    @JvmStatic
    fun formatStringToDate(date: String?): Date? {
        if (date.isNullOrEmpty()) return null
        return DATE_PATTERNS.firstNotNullOfOrNull { pattern ->
            if (pattern.length != date.length) return@firstNotNullOfOrNull null
            try {
                SimpleDateFormat(pattern, Locale.ROOT).apply { isLenient = false }.parse(date)
            } catch (e: ParseException) {
                null
            }
        }
    }

    /**
     * The date in the flow's date format; a date that cannot be read is shown as it is.
     */
    @JvmStatic
    fun formatDate(flow: Flow, date: String?): String? =
        formatStringToDate(date)?.let { SimpleDateFormat(flow.dateFormat.pattern, Locale.ROOT).format(it) } ?: date

    /**
     * With the flow's shouldMaskSensitiveData, every letter and digit but the last four becomes
     * '*'; MRZ fillers and spaces stay.
     */
    @JvmStatic
    fun mask(text: String, flow: Flow): String {
        if (!flow.shouldMaskSensitiveData) return text
        val keep = text.length - 4
        return text.mapIndexed { index, c -> if (index < keep && c.isLetterOrDigit()) '*' else c }.joinToString("")
    }
}
