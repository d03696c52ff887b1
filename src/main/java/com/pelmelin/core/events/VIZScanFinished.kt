/*
 * Ends a scan with a required result plus optional document and page type strings, all stored in
 * init and read back by the getters.
 */
package com.pelmelin.core.events

import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType

class VIZScanFinished constructor(
    result: String,
    documentType: InternalDocumentType?,
    pageType: PageType?
) : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "viz_scan_finished"
    }

    init {
        addAttribute("result", result)
        // Each type is turned into its string form and stored only when non-null.
        documentType?.let { addAttribute("document_type", internalDocumentTypeToString(it)) }
        pageType?.let { addAttribute("page_type", pageTypeToString(it)) }
    }

    /**
     * Shortcut taking only the result; it passes null for both types, so neither key is added.
     */
    constructor(result: String) : this(result, null, null)

    val result: String
        get() = getAttribute("result")!!

    val documentType: String?
        get() = getAttribute("document_type")

    val pageType: String?
        get() = getAttribute("page_type")
}
