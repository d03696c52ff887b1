package com.pelmelin.nfc.components

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.pelmelin.core.animations.InstructionView
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.results.DocumentNFCLocation
import com.pelmelin.core.viewmodels.NFCAnimationViewData
import com.pelmelin.nfc.animations.AnimatedInstructionView
import com.pelmelin.nfc.animations.DocumentSlideAnimation
import com.pelmelin.nfc.animations.PassportLastPageInstruction
import com.pelmelin.nfc.animations.PassportOpenAnimation
import com.pelmelin.nfc.animations.PassportPhotoPageInstruction
import com.pelmelin.nfc.animations.PhoneReadAnimation

/**
 * Shows the reading instructions for the document one animation at a time; each hands over to
 * the next when it completes, the last to the first. Passports start with removing the covers,
 * then show where the phone goes (the last page for a chip in the back cover, the photo page for
 * one in the data page, otherwise the front), and every document ends with the slide.
 */
class InstructionCarousel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), InstructionView.OnCompletionListener {

    private val animations = mutableListOf<AnimatedInstructionView<*>>()
    private var current = 0

    /** Replaces the animations with those for the document; the carousel starts at the first. */
    fun setAnimationViewData(data: NFCAnimationViewData) {
        stop()
        removeAllViews()
        animations.clear()
        current = 0
        val isCard = data.internalDocumentType in CARD_TYPES
        if (!isCard) {
            animations.add(PassportOpenAnimation(context).apply { setAnimationViewData(data) })
        }
        animations.add(
            when {
                isCard -> PhoneReadAnimation(context).apply { setAnimationViewData(data) }
                data.docNFCLocation == DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE ->
                    PassportLastPageInstruction(context).apply { setAnimationViewData(data) }
                data.docNFCLocation == DocumentNFCLocation.MRZ_LINE_BOTTOM_EU ->
                    PassportPhotoPageInstruction(context).apply { setAnimationViewData(data) }
                else -> PhoneReadAnimation(context).apply { setAnimationViewData(data) }
            },
        )
        animations.add(DocumentSlideAnimation(context).apply { setAnimationViewData(data) })
        animations.forEach {
            it.setOnCompletionListener(this)
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
    }

    fun start() {
        animations.getOrNull(current)?.show()
    }

    fun stop() {
        animations.forEach { it.hide() }
    }

    override fun onCompletion() {
        animations.getOrNull(current)?.hide()
        current = (current + 1) % animations.size
        start()
    }

    companion object {
        private val CARD_TYPES = setOf(
            InternalDocumentType.IDENTITY_CARD_TD1,
            InternalDocumentType.IDENTITY_CARD_TD2,
            InternalDocumentType.EU_DRIVING_LICENCE,
            InternalDocumentType.DRIVING_LICENCE,
        )
    }
}
