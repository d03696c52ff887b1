/*
 * Stores one boolean per document type and kind of instruction (visual or NFC) in a private
 * shared-preferences file, recording that the user understood those instructions. The mark methods
 * build a prefixed key from the document type and write true. The should-show methods combine that
 * stored flag with the flow's settings. Nothing here ever writes false, so a flag stays set once
 * marked.
 */
package com.pelmelin.core.repositories

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.flows.base.Flow

/**
 * Keeps track of which instructions the user has understood, per document type,
 * so the [Flow] can decide whether instructions should be shown again.
 */
class InstructionsRepository(context: Context) {

    companion object {
        private const val SHARED_PREFERENCES_FILE_KEY = "high_level_preferences"

        // Prefixes, followed by the document type
        private const val PREFERENCES_VIZ_KEY = "preferences_viz_key_"
        /**
         * Keys are the prefix plus the document type's string form, so changing that form makes
         * earlier stored flags unreachable.
         */
        private const val PREFERENCES_NFC_KEY = "preferences_nfc_key_"
    }

    private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
        SHARED_PREFERENCES_FILE_KEY, Context.MODE_PRIVATE
    )

    private fun hasUserUnderstoodInstructions(preferencesKey: String): Boolean {
        // A key that was never written reads as false, so instructions count as not yet
        // understood.
        return sharedPreferences.getBoolean(preferencesKey, false)
    }

    private fun storeUserUnderstoodInstructions(preferencesKey: String) {
        // The core-ktx edit block applies asynchronously by default, so the write may not be on
        // disk when this returns.
        sharedPreferences.edit {
            putBoolean(preferencesKey, true)
        }
    }

    private fun shouldShowInstructions(flow: Flow, preferencesKey: String): Boolean {
        // A play count of zero hides instructions whatever the stored flag says. Otherwise they
        // are hidden only when the flow limits them to first use and the key is already marked.
        // For example, a count of 2, first-use on and the flag true gives false.
        return if (flow.instructionsPlayCount == 0) {
            false
        } else if (flow.shouldOnlyShowInstructionsOnFirstUse() && hasUserUnderstoodInstructions(preferencesKey)) {
            false
        } else {
            true
        }
    }

    private fun getVizPreferencesKey(internalDocumentType: InternalDocumentType): String {
        return "$PREFERENCES_VIZ_KEY$internalDocumentType"
    }

    private fun getNfcPreferencesKey(internalDocumentType: InternalDocumentType): String {
        return "$PREFERENCES_NFC_KEY$internalDocumentType"
    }

    /**
     * Marks that the user has understood the NFC instructions.
     */
    fun markNfcInstructionsUnderstood(internalDocumentType: InternalDocumentType) {
        storeUserUnderstoodInstructions(getNfcPreferencesKey(internalDocumentType))
    }

    /**
     * Marks that the user has understood the visual instructions.
     */
    fun markVizInstructionsUnderstood(internalDocumentType: InternalDocumentType) {
        storeUserUnderstoodInstructions(getVizPreferencesKey(internalDocumentType))
    }

    fun shouldShowNfcInstructions(flow: Flow, internalDocumentType: InternalDocumentType): Boolean {
        return shouldShowInstructions(flow, getNfcPreferencesKey(internalDocumentType))
    }

    fun shouldShowVizInstructions(flow: Flow, internalDocumentType: InternalDocumentType): Boolean {
        return shouldShowInstructions(flow, getVizPreferencesKey(internalDocumentType))
    }
}
