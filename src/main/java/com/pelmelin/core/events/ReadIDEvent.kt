/*
 * Subclasses give the base event a name and store string attributes through addAttribute in their
 * init blocks. They read the attributes back with getAttribute, and toString prints the name
 * followed by the map. Two helpers turn enum constants into lowercase attribute values.
 */
package com.pelmelin.core.events

import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType
import java.util.Locale

/**
 * An analytics event: a name and string attributes, handed to the flow's ReadIDTracker.
 */
abstract class ReadIDEvent(val name: String) {
    /**
     * A linked map keeps attributes in the order they were added, which toString and attributes
     * both show; adding an existing key replaces its value.
     */
    private val attributeMap = linkedMapOf<String, String>()

    val attributes: Map<String, String>
        get() = attributeMap

    protected fun addAttribute(key: String, value: String) {
        attributeMap[key] = value
    }

    protected fun getAttribute(key: String): String? = attributeMap[key]

    override fun toString(): String = "$name$attributeMap"
}

/**
 * Locale.ROOT keeps the lowercasing the same on every device, whatever the user's locale rules for
 * letters such as I.
 */
internal fun internalDocumentTypeToString(internalDocumentType: InternalDocumentType): String =
    internalDocumentType.name.lowercase(Locale.ROOT)

internal fun pageTypeToString(pageType: PageType): String = pageType.name.lowercase(Locale.ROOT)
