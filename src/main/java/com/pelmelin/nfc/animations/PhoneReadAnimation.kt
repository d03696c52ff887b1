/*
 * Shows a phone moving onto a document and then changing its screen image through read and check
 * states. initViews creates the document for the document type, the phone with a touch point from
 * the device's NFC location, and the tip text resource. buildAnimation targets the document with
 * the phone's touch-point move. Both fields are lateinit, so initViews must run before
 * buildAnimation. start shows the tip only once initViews has set it.
 */
package com.pelmelin.nfc.animations

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import com.pelmelin.core.animations.AnimatableDocument
import com.pelmelin.core.animations.AnimatableDrivingLicence
import com.pelmelin.core.animations.AnimatableIdentityCard
import com.pelmelin.core.animations.AnimatablePassport
import com.pelmelin.core.animations.AnimatablePhone
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.results.DocumentNFCLocation
import com.pelmelin.core.viewmodels.AnimationViewData
import com.pelmelin.core.viewmodels.NFCAnimationViewData
import com.pelmelin.nfc.R

public class PhoneReadAnimation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AnimatedInstructionView<AnimationViewData>(context, attrs, defStyleAttr) {
    /**
     * Built by createDocument and used as the target of the phone's touch-point move.
     */
    private lateinit var document: AnimatableDocument
    /**
     * Created after the document, so its touch point depends only on the device's NFC location.
     */
    private lateinit var phone: AnimatablePhone
    /**
     * 0 means no tip has been chosen yet. initViews replaces it with a string resource.
     */
    private var tipTextRes: Int = 0

    override fun createAnimation(instruction: AnimatorSet, animationViewData: AnimationViewData) {
        buildAnimation(instruction, animationViewData as NFCAnimationViewData)
    }

    override fun createAnimationViews(animationViewData: AnimationViewData) {
        initViews(animationViewData as NFCAnimationViewData)
    }

    public override fun start() {
        super.start()
        // Before initViews runs, tipTextRes is still 0, so start shows no bottom tip.
        if (tipTextRes != 0) {
            setBottomTip(tipTextRes)
        }
    }

    /**
     * The sequence is pause, move onto the document, pause, read image, check image. One pass
     * takes 666 + 1333 + 333 + 2000 + 1333 + 1 = 5666 ms.
     */
    protected fun buildAnimation(animation: AnimatorSet, data: NFCAnimationViewData) {
        // Built from the document passed here, so document must already be created.
        val moveWithTouchPoint = phone.moveWithTouchPointTo(document)
        animation.playSequentially(
            ValueAnimator.ofInt(1).setDuration(666),
            moveWithTouchPoint.setDuration(1333),
            ValueAnimator.ofInt(1).setDuration(333),
            phone.replaceFrontImageResource(R.drawable.readid_svg_phone_front_sideview_read).setDuration(2000),
            phone.replaceFrontImageResource(R.drawable.readid_svg_phone_front_sideview_check).setDuration(1333),
            ValueAnimator.ofInt(1).setDuration(1)
        )
    }

    /**
     * The document is created and registered before the phone, and phone registers itself in
     * createPhone.
     */
    protected fun initViews(data: NFCAnimationViewData) {
        document = createDocument(data)
        phone = createPhone(data.uiResources, data.deviceNFCLocation)

        // Synchronize tip text with the document
        tipTextRes = when (data.internalDocumentType) {
            // Uses the same type grouping as createDocument, so every other type gets the passport
            // text.
            InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2 -> com.pelmelin.core.R.string.readid_carousel_identity_card_keep
            InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE -> com.pelmelin.core.R.string.readid_carousel_driving_licence_keep
            else -> com.pelmelin.core.R.string.readid_carousel_passport_keep
        }
    }

    /**
     * Unlike createPhone, these helpers do not register their objects, so registration happens
     * here once.
     */
    private fun createDocument(data: NFCAnimationViewData): AnimatableDocument {
        val document: AnimatableDocument = when (data.internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2 -> createIdentityCard(data)
            InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE -> createDrivingLicence(data.uiResources)
            else -> createPassport(data)
        }
        addAnimatableObject(document)
        return document
    }

    /**
     * Image, width and touch point come from the chip location. Horizontal offset depends on both
     * the chip location and the device's NFC location.
     */
    private fun createPassport(data: NFCAnimationViewData): AnimatablePassport {
        val nfcLocation: DocumentNFCLocation = data.docNFCLocation
        val deviceNFCLocation: DeviceNFCLocation = data.deviceNFCLocation
        val uiResources = data.uiResources

        val passport = AnimatablePassport(context)
        passport.init(data.uiResources)

        // An inner-back-middle chip uses the open drawable at width 0.5 with its touch point at
        // (0, 0.325). Other locations use the front drawable at width 0.6 with touch point y -0.1.
        if (nfcLocation == DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
            passport.setInitialImageWidthPercentage(0.5f)
            passport.setInitialFrontImageDrawable(openDrawable(passport.context, uiResources))
            passport.setTouchPointLocation(0f, .325f)
        } else {
            passport.setInitialImageWidthPercentage(0.6f)
            passport.setInitialFrontImageDrawable(frontDrawable(passport.context, uiResources))
            // Only PASSPORT_FRONT_LOW moves the touch point left, to -0.15. Other locations keep
            // 0.
            val horizontalTouchPoint = if (nfcLocation == DocumentNFCLocation.PASSPORT_FRONT_LOW) {
                -.15f
            } else {
                0f
            }
            passport.setTouchPointLocation(horizontalTouchPoint, -0.1f)
        }
        passport.setInitialBackImageResource(0)
        passport.setInitialTouchPointWidthPercentage(0f)
        // Default offset, the same 0.07 used for the card and licence, and the opposite of the
        // phone's -0.07.
        passport.setInitialTranslationXPercentage(.07f)

        // A front-low chip combined with one of the six back-top or above-middle device locations
        // moves the passport to 0.17. For example, PASSPORT_FRONT_LOW with BACK_TOP_MIDDLE gives
        // 0.17, while any other device location keeps 0.07.
        if (nfcLocation == DocumentNFCLocation.PASSPORT_FRONT_LOW) {
            when (deviceNFCLocation) {
                DeviceNFCLocation.BACK_TOP_LEFT,
                DeviceNFCLocation.BACK_TOP_MIDDLE,
                DeviceNFCLocation.BACK_TOP_RIGHT,
                DeviceNFCLocation.BACK_ABOVE_MIDDLE_LEFT,
                DeviceNFCLocation.BACK_ABOVE_MIDDLE,
                DeviceNFCLocation.BACK_ABOVE_MIDDLE_RIGHT -> {
                    passport.setInitialTranslationXPercentage(.17f)
                }
                else -> { /* ignored */
                }
            }
        }

        return passport
    }

    /**
     * Uses the same size, offset and touch point as the driving licence. Unlike the licence, init
     * also receives the document type.
     */
    private fun createIdentityCard(data: NFCAnimationViewData): AnimatableIdentityCard {
        val identityCard = AnimatableIdentityCard(context)
        identityCard.init(data.uiResources, data.internalDocumentType)
        identityCard.setInitialFrontImageResource(R.drawable.readid_svg_identity_card_front_sideview)
        identityCard.setInitialBackImageResource(0)
        identityCard.setInitialImageWidthPercentage(0.35f)
        identityCard.setInitialTranslationXPercentage(.07f)
        identityCard.setInitialTouchPointWidthPercentage(0f)
        identityCard.setTouchPointLocation(0.0f, -0.1f)
        return identityCard
    }

    private fun createDrivingLicence(uiResources: UIResources): AnimatableDrivingLicence {
        val drivingLicence = AnimatableDrivingLicence(context)
        drivingLicence.init(uiResources)
        drivingLicence.setInitialFrontImageResource(R.drawable.readid_svg_driving_licence_front_sideview)
        drivingLicence.setInitialBackImageResource(0)
        drivingLicence.setInitialImageWidthPercentage(0.35f)
        drivingLicence.setInitialTranslationXPercentage(.07f)
        drivingLicence.setInitialTouchPointWidthPercentage(0f)
        drivingLicence.setTouchPointLocation(0.0f, -0.1f)
        return drivingLicence
    }

    /**
     * Phone width 0.6, offset -0.07 horizontally and -0.2 vertically. Its touch point is built
     * from the device's NFC location, and the object registers itself before returning.
     */
    private fun createPhone(uiResources: UIResources, deviceNFCLocation: DeviceNFCLocation): AnimatablePhone {
        val phone = AnimatablePhone(context)
        phone.init(uiResources)
        phone.setInitialFrontImageResource(R.drawable.readid_svg_phone_front_sideview)
        phone.setInitialImageWidthPercentage(0.6f)
        phone.setInitialTranslationXPercentage(-.07f)
        phone.setInitialTranslationYPercentage(-0.2f)
        phone.setInitialTouchPointWidthPercentage(0f)
        phone.setTouchPointLocation(NfcLocationTouchPoint(deviceNFCLocation))
        addAnimatableObject(phone)
        return phone
    }
}
