/*
 * Shows a document image sliding vertically toward a phone image and back again, as an NFC
 * instruction. The base view calls createAnimationViews and createAnimation with the same view
 * data, and both cast it to NFCAnimationViewData. initViews builds and registers the document and
 * then the phone. buildAnimation reads the document field, so initViews must run first or the
 * lateinit access throws. Document type and chip location choose the document image, the phone's
 * offset and scale, and how far the document travels.
 */
package com.pelmelin.nfc.animations

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import com.pelmelin.core.animations.AnimatableSimpleObject
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DocumentNFCLocation
import com.pelmelin.core.viewmodels.AnimationViewData
import com.pelmelin.core.viewmodels.NFCAnimationViewData
import com.pelmelin.nfc.R

public class DocumentSlideAnimation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AnimatedInstructionView<AnimationViewData>(context, attrs, defStyleAttr) {

    /**
     * Set only by initViews and read by buildAnimation to build the two vertical moves, so it must
     * be assigned before any animation is built.
     */
    private lateinit var document: AnimatableSimpleObject

    /**
     * Registers the phone itself through addAnimatableObject, so initViews ignores the return
     * value. Every type gets an offset of 0.01 to 0.02 and scale 1, except a passport with its
     * chip at PASSPORT_INNER_BACK_MIDDLE, which gets offset 0.09 and scale 0.75.
     */
    private fun createPhone(data: NFCAnimationViewData): AnimatableSimpleObject {
        val simpleObject = AnimatableSimpleObject(context)
        simpleObject.init(data.uiResources)
        // The card and licence branches set the same values, 0.02 and 1.
        when (data.internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2 -> {
                simpleObject.setInitialTranslationXPercentage(+0.02f)
                simpleObject.setContentScaleFactor(1F)
            }
            InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE -> {
                simpleObject.setInitialTranslationXPercentage(+0.02f)
                simpleObject.setContentScaleFactor(1F)
            }
            else -> {
                // Any type not named above is treated as a passport, matching the else branches in
                // buildAnimation and createDocument.
                if (data.docNFCLocation == DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                    simpleObject.setInitialTranslationXPercentage(+.09f)
                    simpleObject.setContentScaleFactor(.75F)
                } else {
                    simpleObject.setInitialTranslationXPercentage(+0.01f)
                    simpleObject.setContentScaleFactor(1F)
                }
            }
        }

        simpleObject.setInitialFrontImageResource(R.drawable.readid_svg_phone_front_vertical_sideview)
        simpleObject.setInitialImageWidthPercentage(0.2f)
        addAnimatableObject(simpleObject)
        return simpleObject
    }

    /**
     * Chooses how far the document moves. An identity card or licence goes to 0.46, an
     * inner-back-middle passport to 0.28 and any other passport to 0.38. For a TD1 card it moves
     * to 0.46 over 2000 ms and back to 0.0 over 2000 ms.
     */
    protected fun buildAnimation(animation: AnimatorSet, data: NFCAnimationViewData) {
        val translationDest = when (data.internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2 -> 0.46f
            InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE -> 0.46f
            else -> {
                if (data.docNFCLocation == DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                    0.28f
                } else {
                    0.38f
                }
            }
        }
        // The single-value ValueAnimator entries only fill time in the sequence. One pass takes 50
        // + 2000 + 2000 + 1 = 4051 ms.
        animation.playSequentially(
            ValueAnimator.ofInt(1).setDuration(50),
            document.moveVerticalTo(translationDest).setDuration(2000),
            document.moveVerticalTo(0.0f).setDuration(2000),
            ValueAnimator.ofInt(1).setDuration(1)
        )
    }

    /**
     * The document is created and registered before the phone, so addAnimatableObject receives
     * them in that order.
     */
    protected fun initViews(data: NFCAnimationViewData) {
        document = createDocument(data)
        createPhone(data)
    }

    /**
     * The cast throws ClassCastException if the base view passes any other AnimationViewData
     * subtype.
     */
    override fun createAnimation(instruction: AnimatorSet, animationViewData: AnimationViewData) {
        buildAnimation(instruction, animationViewData as NFCAnimationViewData)
    }

    override fun createAnimationViews(animationViewData: AnimationViewData) {
        initViews(animationViewData as NFCAnimationViewData)
    }

    public override fun start() {
        super.start()
        setBottomTip(com.pelmelin.core.R.string.readid_carousel_general_slide_up_down)
    }

    /**
     * Returns an object that is already registered, so callers must not add it again.
     */
    private fun createDocument(data: NFCAnimationViewData): AnimatableSimpleObject {
        // Branches must match createPhone and buildAnimation, so image, phone offset and
        // travel distance agree per type.
        val document: AnimatableSimpleObject = when (data.internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2 -> createIdentityCardObject(data.uiResources)
            InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE -> createDrivingLicenceObject(data.uiResources)
            else -> createPassportObject(data.uiResources, data.docNFCLocation)
        }
        // The create helpers below do not register their objects, so registration happens once
        // here for all three branches.
        addAnimatableObject(document)
        return document
    }

    /**
     * Same width and vertical offset as the driving licence object. Only the image differs.
     */
    private fun createIdentityCardObject(uiResources: UIResources): AnimatableSimpleObject {
        val identityCard = AnimatableSimpleObject(context)
        identityCard.init(uiResources)
        identityCard.setInitialFrontImageResource(R.drawable.readid_svg_identity_card_front_sideview_vertical)
        identityCard.setInitialImageWidthPercentage(0.21f)
        identityCard.setInitialTranslationYPercentage(-0.28f)
        return identityCard
    }

    /**
     * An inner-back-middle chip uses the open drawable with width 0.28 and offset -0.1. Every
     * other location uses the front drawable with width 0.2 and offset -0.18.
     */
    private fun createPassportObject(uiResources: UIResources, location: DocumentNFCLocation): AnimatableSimpleObject {
        val passport = AnimatableSimpleObject(context)
        passport.init(uiResources)
        if (location == DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
            passport.setInitialFrontImageDrawable(openVerticalDrawable(passport.context, uiResources))
            passport.setInitialImageWidthPercentage(0.28f)
            passport.setInitialTranslationYPercentage(-0.1f)
        } else {
            passport.setInitialFrontImageDrawable(verticalFrontDrawable(passport.context, uiResources))
            passport.setInitialImageWidthPercentage(0.2f)
            passport.setInitialTranslationYPercentage(-0.18f)
        }
        return passport
    }

    private fun createDrivingLicenceObject(uiResources: UIResources): AnimatableSimpleObject {
        val drivingLicence = AnimatableSimpleObject(context)
        drivingLicence.init(uiResources)
        drivingLicence.setInitialFrontImageResource(R.drawable.readid_svg_driving_licence_front_sideview_vertical)
        drivingLicence.setInitialImageWidthPercentage(0.21f)
        drivingLicence.setInitialTranslationYPercentage(-0.28f)
        return drivingLicence
    }
}
