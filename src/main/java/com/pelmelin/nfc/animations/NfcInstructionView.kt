/*
 * Builds the animation that shows how to hold a phone against an identity document for NFC
 * reading. createAnimationViews must run before createAnimation, because it fills the lateinit
 * document and phone fields that createAnimation reads. Each figure is created from the view data
 * and registered with addAnimatableObject. createAnimation then chains blinking, optional
 * rotation, moving together, sound, bars and a checkmark into the caller's AnimatorSet. Layout
 * choices depend on the pair of device and document NFC locations; the passport inner-back-middle
 * case gets an opened passport and a phone seen from the back.
 */
package com.pelmelin.nfc.animations

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import com.pelmelin.core.animations.AnimatableDocument
import com.pelmelin.core.animations.AnimatableDrivingLicence
import com.pelmelin.core.animations.AnimatableIdentityCard
import com.pelmelin.core.animations.AnimatableObject
import com.pelmelin.core.animations.AnimatableOpenablePassport
import com.pelmelin.core.animations.AnimatablePassport
import com.pelmelin.core.animations.InstructionView
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.results.DocumentNFCLocation
import com.pelmelin.core.utils.getPassportInnerCustomPageDrawable
import com.pelmelin.core.utils.getPassportInnerEmptyPageDrawable
import com.pelmelin.core.viewmodels.NFCAnimationViewData
import com.pelmelin.nfc.R

internal class NfcInstructionView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : InstructionView<NFCAnimationViewData>(context, attrs, defStyleAttr) {

    /**
     * Both fields are assigned only in createAnimationViews; reading either earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var document: AnimatableDocument
    private lateinit var phone: NfcPhoneAnimation

    /**
     * The base start runs first, and then the "touch to read" tip is set on top.
     */
    override fun start() {
        super.start()
        setTopTip(com.pelmelin.core.R.string.readid_touch_to_read)
    }

    override fun createAnimation(instruction: AnimatorSet, animationViewData: NFCAnimationViewData) {
        animationViewData.apply {
            val phoneBlinker = AnimatorSet()
            val documentRotation = AnimatorSet()
            val phoneRotation = AnimatorSet()
            val moveDocumentAndPhoneAnimation = AnimatorSet()

            // Both touch points blink at the same moment, so the user sees which two spots must
            // meet.
            phoneBlinker.playTogether(phone.blinkTouchPoint(), document.blinkTouchPoint())

            // Each figure moves toward the other's touch point at the same time, so the two points
            // end up together.
            moveDocumentAndPhoneAnimation.playTogether(
                phone.moveWithTouchPointTo(document, true),
                document.moveWithTouchPointTo(phone, true)
            )

            // With the phone's antenna at front top left and any document spot except the passport
            // inner back, the phone elevation drops to -1 and only a PASSPORT flips; every other
            // case flips the phone instead. For example, FRONT_TOP_LEFT with an ID card rotates
            // neither figure, so both rotation sets stay empty and add no time.
            if (deviceNFCLocation == DeviceNFCLocation.FRONT_TOP_LEFT &&
                docNFCLocation != DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE
            ) {
                phone.setElevation(-1F)
                // document should rotate, skip for passport inner back
                if (internalDocumentType == InternalDocumentType.PASSPORT) {
                    documentRotation.play(
                        document.flipHorizontal(true).setDuration(800L)
                    )
                }
            } else {
                phoneRotation.play(
                    phone.flipHorizontal(false).setDuration(800L)
                )
            }

            // The set stays empty unless the document is an openable passport, which is only the
            // case for the inner-back-middle location.
            var pagesAnimation = AnimatorSet()
            if (document is AnimatableOpenablePassport) {
                // Opening takes 1 ms, so the passport is shown already open rather than animating
                // open.
                pagesAnimation.play(
                    (document as AnimatableOpenablePassport).open().setDuration(1L)
                )
                // A second playTogether adds these centering moves to the same set, so they run
                // alongside the touch-point moves.
                moveDocumentAndPhoneAnimation.playTogether(
                    phone.moveWithTouchPointToCanvasCenter(),
                    document.moveWithTouchPointToCanvasCenter()
                )
            }

            val soundWave = phone.createSoundAnimator()

            // The steps run one after another, and setDuration on a set applies to its children.
            // In the openable-passport case, where only the phone rotates, the total is
            // 1+400+800+800+1000+600+800+200+2000+1 = 6602 ms. The plain ValueAnimator.ofInt(1)
            // entries only add pauses.
            instruction.playSequentially(
                pagesAnimation,
                ValueAnimator.ofInt(1).setDuration(400L),
                phoneBlinker.setDuration(800L),
                documentRotation,
                phoneRotation,
                moveDocumentAndPhoneAnimation.setDuration(1000L),
                soundWave.setDuration(600L),
                phone.createBarsAnimator().setDuration(800L),
                ValueAnimator.ofInt(1).setDuration(200L),
                phone.createCheckmarkAnimator().setDuration(2000L),
                ValueAnimator.ofInt(1).setDuration(1L)
            )
        }
    }

    /**
     * The document is created before the phone, so it is also registered with addAnimatableObject
     * first.
     */
    override fun createAnimationViews(animationViewData: NFCAnimationViewData) {
        animationViewData.apply {
            document =
                createDocument(internalDocumentType, uiResources, docNFCLocation)
            phone = createPhone(uiResources, deviceNFCLocation, docNFCLocation)
        }
    }

    private fun createPhone(
        uiResources: UIResources,
        deviceNfcLoc: DeviceNFCLocation,
        documentNfcLoc: DocumentNFCLocation
    ): NfcPhoneAnimation {

        // Only the FRONT_TOP_LEFT plus inner-back-middle pair is remapped; every other pair keeps
        // the device location as given.
        val nfcLocation =
            if (deviceNfcLoc == DeviceNFCLocation.FRONT_TOP_LEFT &&
                documentNfcLoc == DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE
            ) {
                // the phone is shown from the back when reading the passport's inner back page
                DeviceNFCLocation.BACK_TOP_RIGHT
            } else {
                deviceNfcLoc
            }

        return NfcPhoneAnimation(context).apply {
            init(uiResources)
            canvasAlignment = AnimatableObject.CanvasAlignment.BOTTOM_RIGHT
            // Uses the same 0.8 scale as the openable passport, so the phone and the opened
            // passport stay in proportion.
            if (documentNfcLoc == DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                contentScaleFactor = 0.8F
            }
            // Every location except FRONT_TOP_LEFT starts the phone flipped; this includes the
            // remapped BACK_TOP_RIGHT.
            if (nfcLocation != DeviceNFCLocation.FRONT_TOP_LEFT) {
                markFlipped()
            }
            setNfcLocation(nfcLocation)
        }.apply {
            addAnimatableObject(this)
        }
    }

    /**
     * TD1 and TD2 cards share one builder, both driving licence types share another, and every
     * other type, passport included, falls through to createPassport.
     */
    private fun createDocument(
        type: InternalDocumentType,
        uiResources: UIResources,
        nfcLocation: DocumentNFCLocation
    ): AnimatableDocument =
        when (type) {
            InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2 -> createIdentityCard(
                uiResources,
                nfcLocation,
                type
            )
            InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE -> createDrivingLicence(
                uiResources,
                nfcLocation
            )
            else -> createPassport(uiResources, nfcLocation)
        }.apply {
            addAnimatableObject(this)
        }

    private fun createIdentityCard(
        uiResources: UIResources,
        nfcLocation: DocumentNFCLocation,
        type: InternalDocumentType
    ) = AnimatableIdentityCard(context).apply {
        // The card type goes into init, so TD1 and TD2 can set up the card differently.
        init(uiResources, type)
        touchPointLocation = nfcLocation.createTouchPoint()
        canvasAlignment = AnimatableObject.CanvasAlignment.TOP_LEFT
    }

    private fun createDrivingLicence(
        uiResources: UIResources,
        nfcLocation: DocumentNFCLocation
    ): AnimatableDrivingLicence =
        AnimatableDrivingLicence(context).apply {
            init(uiResources)
            touchPointLocation = nfcLocation.createTouchPoint()
            canvasAlignment = AnimatableObject.CanvasAlignment.TOP_LEFT
        }

    /**
     * Only PASSPORT_INNER_BACK_MIDDLE gets the openable passport: an empty left page, a right page
     * with barcode contents, and the touch point on the right page. Every other location gets a
     * plain passport.
     */
    private fun createPassport(
        uiResources: UIResources,
        nfcLocation: DocumentNFCLocation
    ): AnimatablePassport =
        when (nfcLocation) {
            DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE ->
                AnimatableOpenablePassport(context).apply {
                    init(uiResources)
                    touchPointLocation = nfcLocation.createTouchPoint()
                    canvasAlignment = AnimatableObject.CanvasAlignment.TOP_LEFT
                    setInitialDataPageLeftImageDrawable(getPassportInnerEmptyPageDrawable(
                        context,
                        uiResources
                    ))
                    setInitialDataPageRightImageDrawable(
                        getPassportInnerCustomPageDrawable(
                            context,
                            uiResources,
                            R.drawable.readid_svg_passport_barcode_page_contents
                        ))
                    setTouchPointOnRightPage(true)
                    contentScaleFactor =0.8F
                }
            else ->
                AnimatablePassport(context).apply {
                    init(uiResources)
                    touchPointLocation = nfcLocation.createTouchPoint()
                    canvasAlignment = AnimatableObject.CanvasAlignment.TOP_LEFT
                }
        }

    /**
     * Maps each document NFC location to a page position. For example, ID_CARD_BACK_BOTTOM_CENTRAL
     * becomes RIGHT_PAGE_BOTTOM at FULL_ALPHA_VALUE. Only the inner-back-middle location uses
     * DEFAULT_ALPHA_VALUE. As a data class, two touch points are equal when their locations are
     * equal.
     */
    private data class TouchPoint(private val nfcLocation: DocumentNFCLocation) :
        AnimationTouchPoint(
            when (nfcLocation) {
                DocumentNFCLocation.ID_CARD_BACK_TOP_RIGHT -> DocumentLocation.RIGHT_PAGE_TOP
                DocumentNFCLocation.ID_CARD_BACK_BOTTOM_CENTRAL -> DocumentLocation.RIGHT_PAGE_BOTTOM
                DocumentNFCLocation.PASSPORT_FRONT_BOTTOM_LEFT -> DocumentLocation.LEFT_PAGE_BOTTOM
                DocumentNFCLocation.PASSPORT_FRONT_LOW -> DocumentLocation.LEFT_PAGE_BOTTOM
                DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE -> DocumentLocation.RIGHT_PAGE_TOP
                DocumentNFCLocation.MRZ_LINE_BOTTOM_EU -> DocumentLocation.LEFT_PAGE_BOTTOM
            },
            if (nfcLocation == DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE) DEFAULT_ALPHA_VALUE else FULL_ALPHA_VALUE
        )

    /**
     * Lets each builder write nfcLocation.createTouchPoint() when setting touchPointLocation.
     */
    private fun DocumentNFCLocation.createTouchPoint() = TouchPoint(this)
}
