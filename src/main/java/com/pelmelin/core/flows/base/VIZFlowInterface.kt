package com.pelmelin.core.flows.base

/**
 * A flow that scans the document's visual zone.
 */
interface VIZFlowInterface {
    fun shouldShowDocumentSelection(): Boolean

    fun shouldShowVIZResult(): Boolean

    fun shouldShowVIZConfirmation(): Boolean
}
