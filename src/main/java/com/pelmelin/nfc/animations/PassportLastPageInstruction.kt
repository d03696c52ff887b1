/*
 * Animated instruction for reading a passport from its last page: an open passport at the top left
 * shows an empty left page and a barcode page on the right, with the touch point on the right
 * page, and a phone sits at the bottom right. The phone is flipped to its back unless the NFC
 * location is FRONT_TOP_LEFT, and the same check decides whether bars and a checkmark follow the
 * sound. createAnimationViews has to run before createAnimation, since createAnimation uses the
 * lateinit fields set there.
 */
package com.pelmelin.nfc.animations

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import com.pelmelin.core.R
import com.pelmelin.core.animations.AnimatableObject
import com.pelmelin.core.animations.AnimatableOpenablePassport
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.utils.getPassportInnerCustomPageDrawable
import com.pelmelin.core.utils.getPassportInnerEmptyPageDrawable
import com.pelmelin.core.viewmodels.NFCAnimationViewData

internal class PassportLastPageInstruction :
        AnimatedInstructionView<NFCAnimationViewData> {

    /**
     * Set in createAnimationViews; createAnimation fails if it runs before that.
     */
    private lateinit var passport: AnimatableOpenablePassport
    private lateinit var phone: NfcPhoneAnimation

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    override fun createAnimationViews(animationViewData: NFCAnimationViewData) {
        passport = createPassport(animationViewData.uiResources)
        phone = createPhone(animationViewData.uiResources, animationViewData.deviceNFCLocation)
    }

    override fun start() {
        super.start()
        // The tip is set after the base start, each time the view is started.
        setBottomTip(R.string.readid_carousel_passport_last_page)
    }

    override fun createAnimation(
            instruction: AnimatorSet,
            animationViewData: NFCAnimationViewData
    ) {
        // blink
        val blink = AnimatorSet().apply {
            // The duration set later on this set overrides the durations of both children, so both
            // touch points blink together for 800 ms.
            playTogether(
                    phone.blinkTouchPoint(),
                    passport.blinkTouchPoint()
            )
        }
        // move to center
        val moveToCenter = AnimatorSet().apply {
            // Both figures move at once, each carrying its touch point toward the canvas centre,
            // and the set's 1000 ms duration applies to both.
            playTogether(
                    phone.moveWithTouchPointToCanvasCenter(),
                    passport.moveWithTouchPointToCanvasCenter()
            )
        }
        // sound & checkmark
        val soundAndCheckmark = AnimatorSet().apply {
            // With FRONT_TOP_LEFT the phone is not flipped, and after the sound there is only an
            // 800 ms pause, with no bars or checkmark.
            if (animationViewData.deviceNFCLocation == DeviceNFCLocation.FRONT_TOP_LEFT) {
                playSequentially(
                        phone.createSoundAnimator().setDuration(600),
                        ValueAnimator.ofInt(1).setDuration(800)
                )
            } else {
                // The bars run for 800 ms, then a 200 ms gap, then the checkmark shows for 2000
                // ms, so this branch lasts 3600 ms against 1400 ms in the other.
                playSequentially(
                        phone.createSoundAnimator().setDuration(600),
                        phone.createBarsAnimator().setDuration(800),
                        ValueAnimator.ofInt(1).setDuration(200),
                        phone.createCheckmarkAnimator().setDuration(2000)
                )
            }
        }
        // main animation
        instruction.apply {
            // The steps run one after another: the passport opens almost at once (1 ms), then a
            // 400 ms pause, blink, flip, move, and sound and checkmark. The total is 4402 ms with
            // FRONT_TOP_LEFT and 6602 ms otherwise.
            playSequentially(
                    passport.open().setDuration(1),
                    ValueAnimator.ofInt(1).setDuration(400),
                    blink.setDuration(800),
                    phone.flipHorizontal(false).setDuration(800),
                    moveToCenter.setDuration(1000),
                    soundAndCheckmark,
                    ValueAnimator.ofInt(1).setDuration(1)
            )
        }
    }

    private fun createPhone(resources: UIResources, deviceNFCLocation: DeviceNFCLocation): NfcPhoneAnimation {
        // Inside apply, this is the new phone. The flip flag is set before the phone is
        // registered, so any later reset turns it round.
        return NfcPhoneAnimation(context).apply {
            init(resources)
            canvasAlignment = AnimatableObject.CanvasAlignment.BOTTOM_RIGHT
            contentScaleFactor = 0.8f
            if (deviceNFCLocation != DeviceNFCLocation.FRONT_TOP_LEFT) {
                markFlipped()
            }
            setNfcLocation(deviceNFCLocation)
            addAnimatableObject(this)
        }
    }

    private fun createPassport(resources: UIResources): AnimatableOpenablePassport {
        // Both figures are scaled to 0.8 and pinned to opposite corners, so that moving them to
        // the centre brings their touch points together.
        val passport = AnimatableOpenablePassport(context).apply {
            init(resources)
            canvasAlignment = AnimatableObject.CanvasAlignment.TOP_LEFT
            setInitialDataPageLeftImageDrawable(getPassportInnerEmptyPageDrawable(context, resources))
            setInitialDataPageRightImageDrawable(
                    getPassportInnerCustomPageDrawable(
                            context, resources, com.pelmelin.nfc.R.drawable.readid_svg_passport_barcode_page_contents
                    )
            )
            // This puts the touch point on the right page, where the barcode contents are drawn.
            setTouchPointOnRightPage(true)
            contentScaleFactor = 0.8f
        }
        addAnimatableObject(passport)
        return passport
    }
}
