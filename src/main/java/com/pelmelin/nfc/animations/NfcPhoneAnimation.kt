/*
 * A phone figure for NFC instructions that adds two progress bars, a sound icon and a checkmark on
 * top of the phone images, and hands out animators that only switch their visibility or grow the
 * top bar. onMeasure sizes the bars from the measured phone image, init colours them from the UI
 * resources, and reset puts every overlay back in its start state. markFlipped only has an effect
 * if it is called before reset runs, because reset reads the flag and turns the whole content
 * round to show the back of the phone.
 */
package com.pelmelin.nfc.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.pelmelin.core.animations.AnimatablePhone
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.nfc.R

internal class NfcPhoneAnimation constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AnimatablePhone(context, attrs, defStyleAttr) {

    /**
     * reset hides this icon, shrinks it to half size and places it one image width to the right,
     * at the height of the touch point.
     */
    private val soundIcon = createImageViewWithSharedLayoutParams().apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        setImageResource(R.drawable.readid_svg_sound)
    }
    private val checkmarkIcon = createImageViewWithSharedLayoutParams().apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        setImageResource(R.drawable.readid_svg_checkmark)
    }
    /**
     * The bar that grows during the bars animator; its elevation of 2.1 in reset keeps it drawn
     * above the bottom bar.
     */
    private val topBar = View(context).apply {
        layoutParams = createBarLayoutParams()
    }
    /**
     * A fixed, dimmer track behind the top bar, shown and hidden together with it.
     */
    private val bottomBar = View(context).apply {
        layoutParams = createBarLayoutParams()
        alpha = 0.6f
    }

    /**
     * Read only in reset, and nothing here sets it back to false.
     */
    private var flipped: Boolean = false

    init {
        setInitialFrontImageResource(R.drawable.readid_svg_phone_front)
        setInitialBackImageResource(R.drawable.readid_svg_phone_back)
        contentView.addView(topBar)
        contentView.addView(bottomBar)
        contentView.addView(soundIcon)
        contentView.addView(checkmarkIcon)
    }

    /**
     * MATCH_PARENT is only a placeholder, because onMeasure overwrites both width and height.
     */
    private fun createBarLayoutParams(): FrameLayout.LayoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
    ).apply { gravity = Gravity.CENTER }

    /**
     * ofInt(0) is used only as a timer, and the listener makes the checkmark visible while it
     * runs; nothing here hides it again, so it stays visible until reset.
     */
    fun createCheckmarkAnimator(): AnimatorSet {
        val timeline = ValueAnimator.ofInt(0).apply { // int used for timeline
            addUpdateListener { animator ->
                if (animator.isRunning)
                    checkmarkIcon.visibility = View.VISIBLE
            }
        }
        return AnimatorSet().apply {
            play(timeline)
        }
    }

    /**
     * The top bar's width is read when this is called, so it should be built after measuring;
     * before that the width is MATCH_PARENT (-1) and the start offset is only 0.5 px.
     */
    fun createBarsAnimator(): Animator {
        return AnimatorSet().apply {
            interpolator = LinearInterpolator()
            // Scale and translation run together and linearly, so the bar grows out from its left
            // end. For example, with a width of 300 the bar starts as a point at -150, the left
            // end of its final extent, and ends at full width at 0.
            playTogether(
                    ObjectAnimator.ofFloat(topBar, FrameLayout.SCALE_X, 0f, 1f),
                    ObjectAnimator.ofFloat(topBar, FrameLayout.TRANSLATION_X, topBar.layoutParams.width * -0.5f, 0f)
            )
            // Both bars become visible only while the animator runs and are hidden again whether
            // it ends or is cancelled.
            addListener(object : AnimatorListenerAdapter() {
                private fun setBarsVisibility(visibility: Int) {
                    topBar.visibility = visibility
                    bottomBar.visibility = visibility
                }

                override fun onAnimationCancel(animation: Animator) {
                    setBarsVisibility(View.INVISIBLE)
                }

                override fun onAnimationEnd(animation: Animator) {
                    setBarsVisibility(View.INVISIBLE)
                }

                override fun onAnimationStart(animation: Animator) {
                    setBarsVisibility(View.VISIBLE)
                }
            })
        }
    }

    fun createSoundAnimator(): AnimatorSet {
        return AnimatorSet().apply {
            // A one-value animator that serves only as a timer, so the icon stays visible for the
            // duration the caller sets.
            play(ValueAnimator.ofInt(1)) // int used for timeline
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    soundIcon.visibility = View.INVISIBLE
                }

                override fun onAnimationEnd(animation: Animator) {
                    soundIcon.visibility = View.INVISIBLE
                }

                override fun onAnimationStart(animation: Animator) {
                    soundIcon.visibility = View.VISIBLE
                }
            })
        }
    }

    fun markFlipped() {
        flipped = true
    }

    override fun init(uiResources: UIResources) {
        super.init(uiResources)
        // In night mode the bars use the primary button colour; otherwise they use the loading
        // colour.
        val color: Int =
                if ((context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES) {
                    uiResources.get(context, UIResources.ReadIDColor.PRIMARY_BUTTON_COLOR)
                } else {
                    uiResources.get(context, UIResources.ReadIDColor.LOADING_COLOR)
                }
        topBar.setBackgroundColor(color)
        bottomBar.setBackgroundColor(color)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The bars are 75% as wide and 2% as tall as the main image; for example, a 400×800 image
        // gives 300×16 bars, which reset's scaleY of 2 then draws 32 high.
        val width = (mainImageWidth * 0.75f).toInt()
        val height = (mainImageHeight * 0.02f).toInt()
        topBar.layoutParams.width = width
        topBar.layoutParams.height = height
        bottomBar.layoutParams.width = width
        bottomBar.layoutParams.height = height
    }

    override fun reset() {
        super.reset()
        // top bar
        topBar.translationX = 0f
        // A horizontal scale of 0 leaves the top bar collapsed, ready for the bars animator to
        // grow it.
        topBar.scaleX = 0f
        topBar.scaleY = 2f
        topBar.visibility = View.INVISIBLE
        topBar.elevation = 2.1f
        // bottom bar
        bottomBar.visibility = View.INVISIBLE
        bottomBar.scaleY = 2f
        bottomBar.elevation = 2f
        // sound
        soundIcon.visibility = View.INVISIBLE
        soundIcon.scaleX = 0.5f
        soundIcon.scaleY = 0.5f
        // This starts the icon one image width to the right, beside the phone at the touch point's
        // height.
        soundIcon.translationX = mainImageWidth
        soundIcon.translationY = touchPoint.translationY
        // checkmark
        checkmarkIcon.elevation = 2f
        checkmarkIcon.visibility = View.INVISIBLE
        checkmarkIcon.scaleX = 0.35f
        checkmarkIcon.scaleY = 0.35f
        // flip
        if (flipped) {
            contentView.rotationY = 180f
            frontImage.elevation = -1f
            touchPoint.elevation = 1f
        }
    }

    fun setNfcLocation(deviceNfcLocation: DeviceNFCLocation) {
        // The touch point's placement now comes from where the device's NFC antenna is.
        touchPointLocation = NfcLocationTouchPoint(deviceNfcLocation)
    }
}
