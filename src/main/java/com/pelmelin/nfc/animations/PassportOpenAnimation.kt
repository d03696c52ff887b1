/*
 * Shows how to take the cover off a passport. A cover object opens, then closes and slides left
 * while the passport slides right. Both objects are created in initViews, which must run before
 * buildAnimation because both fields are lateinit. Listeners link the stages. When the outer set
 * starts, the passport's elevation is reset to 0. When the open animator ends, the cover's right
 * data page image is swapped and the passport is raised to 1, so it is raised while the cover
 * hides.
 */
package com.pelmelin.nfc.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import com.pelmelin.core.R
import com.pelmelin.core.animations.AnimatableObject
import com.pelmelin.core.animations.AnimatableOpenablePassport
import com.pelmelin.core.animations.AnimatablePassport
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.getPassportFrontDrawable
import com.pelmelin.core.viewmodels.AnimationViewData
import com.pelmelin.core.viewmodels.NFCAnimationViewData

class PassportOpenAnimation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AnimatedInstructionView<AnimationViewData>(context, attrs, defStyleAttr) {

    /**
     * Lowered when the outer set starts and raised when the cover has opened.
     */
    private lateinit var passport: AnimatablePassport
    /**
     * Supplies the open, close and horizontal move animators used in buildAnimation.
     */
    private lateinit var cover: AnimatableOpenablePassport

    override fun createAnimation(instruction: AnimatorSet, animationViewData: AnimationViewData) {
        buildAnimation(instruction, animationViewData as NFCAnimationViewData)
    }

    override fun createAnimationViews(animationViewData: AnimationViewData) {
        initViews(animationViewData as NFCAnimationViewData)
    }

    public override fun start() {
        super.start()
        setBottomTip(R.string.readid_carousel_general_remove_document_covers)
    }

    /**
     * Centered and scaled to 0.8, the same as the cover, with touch point scale 0.
     */
    private fun createPassport(uiResources: UIResources): AnimatablePassport {
        val passport = AnimatablePassport(context)
        passport.init(uiResources)
        passport.setCanvasAlignment(AnimatableObject.CanvasAlignment.CENTER)
        passport.setContentScaleFactor(.8f)
        passport.setTouchPointScaleFactor(0f)
        addAnimatableObject(passport)
        return passport
    }

    /**
     * The passport is registered before the cover.
     */
    protected fun initViews(data: NFCAnimationViewData) {
        passport = createPassport(data.uiResources)
        cover = createCover(data.uiResources)
    }

    protected fun buildAnimation(animation: AnimatorSet, data: NFCAnimationViewData) {
        // The listener is attached before open is added to the sequence, so onAnimationEnd fires
        // when the cover finishes opening.
        val open = cover.open()
        open.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // This swap animator is started on its own rather than added to the outer set, so
                // its timing is separate from the sequence.
                cover.replaceDataPageRightImageResource(com.pelmelin.nfc.R.drawable.readid_svg_passport_cover_innerpage).start()
                passport.setElevation(+1F)
            }
        })

        val coverAnimation = AnimatorSet()
        // Close and both moves run at once. The cover goes to -0.2 while the passport goes to
        // +0.2.
        coverAnimation.playTogether(
            cover.close(),
            cover.moveHorizontalTo(-0.2F),
            passport.moveHorizontalTo(+0.2F)
        )
        // Resets the elevation at every start of the outer set, so each run begins with the
        // passport at 0 before open's end listener raises it to 1.
        animation.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                passport.setElevation(0F)
            }
        })
        // setDuration on coverAnimation, an AnimatorSet, applies 1500 ms to each of its three
        // children. One pass takes 500 + 1500 + 1500 + 500 = 4000 ms.
        animation.playSequentially(
            ValueAnimator.ofInt(1).setDuration(500),    // Pause at first
            open.setDuration(1500),                     // Open the cover
            coverAnimation.setDuration(1500),           // Hide the cover
            ValueAnimator.ofInt(1).setDuration(500)     // Pause at last
        )
    }

    /**
     * The cover begins at -0.32 and ends at -0.2 after the cover stage. Its right data page starts
     * with the passport front drawable, which open's end listener replaces with the inner page
     * image.
     */
    private fun createCover(uiResources: UIResources): AnimatableOpenablePassport {
        val passportCover = AnimatableOpenablePassport(context)
        passportCover.init(uiResources)
        passportCover.setCanvasAlignment(AnimatableObject.CanvasAlignment.CENTER)
        passportCover.setInitialFrontImageResource(com.pelmelin.nfc.R.drawable.readid_svg_passport_cover)
        passportCover.setInitialDataPageLeftImageResource(com.pelmelin.nfc.R.drawable.readid_svg_passport_cover_innerpage)
        passportCover.setInitialDataPageRightImageDrawable(getPassportFrontDrawable(passportCover.context, uiResources))
        passportCover.setInitialBackImageResource(com.pelmelin.nfc.R.drawable.readid_svg_passport_cover, true)
        passportCover.setInitialTranslationXPercentage(-0.32F)
        passportCover.setContentScaleFactor(.8F)
        passportCover.setTouchPointScaleFactor(0F)
        addAnimatableObject(passportCover)
        return passportCover
    }
}
