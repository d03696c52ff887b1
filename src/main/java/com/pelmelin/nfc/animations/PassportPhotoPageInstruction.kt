/*
 * Animated instruction for reading a passport from its photo page: a default open passport at the
 * top left and a phone at the bottom right blink their touch points, the phone turns, and both
 * move to the centre before the sound, and on most NFC locations the bars and checkmark, play. The
 * phone is flipped to its back unless the NFC location is FRONT_TOP_LEFT. Unlike the last-page
 * variant, the passport keeps its default pages and touch point.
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
import com.pelmelin.core.viewmodels.NFCAnimationViewData

internal class PassportPhotoPageInstruction :
        AnimatedInstructionView<NFCAnimationViewData> {

    /**
     * Set in createAnimationViews, which must run before createAnimation reads it.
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
        // The bottom tip is replaced each time the view starts.
        setBottomTip(R.string.readid_carousel_passport_photo_page)
    }

    override fun createAnimation(
            instruction: AnimatorSet,
            animationViewData: NFCAnimationViewData
    ) {
        // blink
        val blink = AnimatorSet().apply {
            // The set's 800 ms duration, set later, overrides both children's durations, so both
            // blinks run in step.
            playTogether(
                    phone.blinkTouchPoint(),
                    passport.blinkTouchPoint()
            )
        }
        // move to center
        val moveToCenter = AnimatorSet().apply {
            // Both figures move together for the 1000 ms set on this set.
            playTogether(
                    phone.moveWithTouchPointToCanvasCenter(),
                    passport.moveWithTouchPointToCanvasCenter()
            )
        }
        // sound & checkmark
        val soundAndCheckmark = AnimatorSet().apply {
            // Only FRONT_TOP_LEFT skips the bars and checkmark, pausing 800 ms after the sound;
            // this matches createPhone, which leaves only that case unflipped.
            if (animationViewData.deviceNFCLocation == DeviceNFCLocation.FRONT_TOP_LEFT) {
                playSequentially(
                        phone.createSoundAnimator().setDuration(600),
                        ValueAnimator.ofInt(1).setDuration(800)
                )
            } else {
                // This branch takes 3600 ms: 600 ms of sound, 800 ms of bars, a 200 ms gap and
                // 2000 ms of checkmark.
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
            // The steps run in sequence, 4402 ms in total with FRONT_TOP_LEFT and 6602 ms
            // otherwise; the last 1 ms timer only adds a final tick after the sound and checkmark.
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
        // The flip flag is set before registering because reset reads it; apply's receiver is the
        // new phone.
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
        // With no custom page images or right-page touch point set, the passport shows its default
        // pages.
        val passport = AnimatableOpenablePassport(context).apply {
            init(resources)
            canvasAlignment = AnimatableObject.CanvasAlignment.TOP_LEFT
            contentScaleFactor = 0.8f
        }
        addAnimatableObject(passport)
        return passport
    }
}
