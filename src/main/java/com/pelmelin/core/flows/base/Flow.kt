package com.pelmelin.core.flows.base

import com.pelmelin.core.ReadIDTracker
import com.pelmelin.core.configuration.DateFormat
import com.pelmelin.core.configuration.UIResources

/**
 * The configuration one run of the screens follows. A flow with a baseURL and an accessKey reads
 * into a server session; without them the session stays on the device.
 */
abstract class Flow {
    /** Language tag such as "nl" or "nl_NL" overriding the device locale; null keeps it. */
    var language: String? = null

    var uiResources: UIResources = UIResources()

    /** Milliseconds the app may stay in the background before the run fails; 0 or less never. */
    var backgroundTimeout: Long = 0L

    var readIDTracker: ReadIDTracker? = null

    /** The server the session is opened on, ending in '/'. */
    var baseURL: String? = null

    var accessKey: String? = null

    var dateFormat: DateFormat = DateFormat.YYMMDD

    /** Whether the server's certificate must match the pinned certificates. */
    var shouldUsePinning: Boolean = true

    var shouldAllowScreenshots: Boolean = false

    /** How often the instruction animation plays before the flow moves on; 0 hides it. */
    var instructionsPlayCount: Int = 2

    /** Replaces document numbers and personal numbers on the result pages by asterisks. */
    var shouldMaskSensitiveData: Boolean = false

    fun shouldAllowScreenshots(): Boolean = shouldAllowScreenshots

    open fun shouldOnlyShowInstructionsOnFirstUse(): Boolean = false

    /** True keeps a read session from being committed to the server. */
    open fun preventSessionCommit(): Boolean = false
}
