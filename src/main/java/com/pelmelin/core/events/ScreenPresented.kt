/*
 * Records that a screen was shown, storing the screen name and, when given, string forms of the
 * document and page type as attributes that the getters below read back.
 */
package com.pelmelin.core.events

import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType

class ScreenPresented @JvmOverloads constructor(
    screen: String,
    documentType: InternalDocumentType? = null,
    pageType: PageType? = null
) : ReadIDEvent(NAME) {
    companion object {
        const val NAME = "screen_presented"
    }

    init {
        addAttribute("screen", screen)
        // A null type adds no attribute, so that key is simply not stored.
        documentType?.let { addAttribute("document_type", internalDocumentTypeToString(it)) }
        pageType?.let { addAttribute("page_type", pageTypeToString(it)) }
    }

    val screen: String
        get() = getAttribute("screen")!!

    val documentType: String?
        get() = getAttribute("document_type")

    val pageType: String?
        get() = getAttribute("page_type")
}
