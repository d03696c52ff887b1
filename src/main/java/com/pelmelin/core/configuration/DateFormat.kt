package com.pelmelin.core.configuration

/**
 * How the flow's dates are written (the access key's dates, and the dates the result pages show),
 * as a java.text pattern.
 */
enum class DateFormat(val pattern: String) {
    YYMMDD("yyMMdd")
}
