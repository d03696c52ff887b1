/*
 * Stacks a front image, a back image and a touch-point marker inside an inner frame sized to an
 * instruction canvas, and builds AnimatorSets that flip, move, zoom and blink that frame. The
 * setters only store configuration. setInstructionCanvasSize turns the stored percentages and
 * scale factors into pixel widths and then calls reset, which places every child from that state.
 * onMeasure calls reset again whenever the front image's aspect ratio changes the derived image
 * height. The animation builders return unstarted sets, and two of them compute their targets in
 * onAnimationStart from live view positions, so they can be chained after other animations.
 */
package com.pelmelin.core.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.pelmelin.core.R
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.getTintedDrawable
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

/**
 * Abstract so that subclasses can extend reset and init; they read the protected canvas and image
 * sizes and the touch-center helpers.
 */
abstract class AnimatableObject @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(
    context, attrs, defStyleAttr
) {
    /**
     * reset reads these flags. The front image is mirrored only when its flag is true, while the
     * back image is mirrored unless its flag is true.
     */
    private var mirrorBackImage = false
    private var mirrorFrontImage = false

    val contentView: FrameLayout
    /**
     * A single instance is shared by frontImage and backImage, so a width written through either
     * view's layoutParams resizes both.
     */
    private val sharedImageViewLayoutParams: LayoutParams
    val frontImage: AppCompatImageView
    val backImage: AppCompatImageView
    val touchPoint: AppCompatImageView
    // Assignable as a property too; its JVM setter is renamed, as setTouchPointLocation exists.
    @set:JvmName("assignTouchPointLocation") var touchPointLocation: TouchPointLocation? = null
    /**
     * Pixel width of the touch point, derived in setInstructionCanvasSize; with the defaults and a
     * 1000 px canvas this is 0.175 × 1 × 1 × 1000 = 175.
     */
    protected var touchPointWidth = 0f

    /**
     * Fraction of the canvas width used for the touch point. It is only read when the canvas size
     * changes.
     */
    private var initialTouchPointWidthPercentage = 0.175f

    private val frontImageConfig = ImageSource()
    private var backImageConfig = ImageSource()
    private var touchPointImageConfig = ImageSource()

    /**
     * Multiplies both the touch point and main image widths, but only when
     * setInstructionCanvasSize next applies a new size.
     */
    @set:JvmName("assignContentScaleFactor") var contentScaleFactor = 1f
    private var touchPointScaleFactor = 1f
    @set:JvmName("assignCanvasAlignment") var canvasAlignment = CanvasAlignment.CENTER
    /**
     * Defaults to 0, so the main image gets width 0 unless this is set before the canvas size is
     * applied.
     */
    private var initialImageWidthPercentage = 0f
    private var initialRotation = 0f
    private var initialTranslationXPercentage = 0f
    private var initialTranslationYPercentage = 0f

    /**
     * Zero until setInstructionCanvasSize runs; the margins, moves and alignment offsets all scale
     * by these values.
     */
    protected var instructionCanvasWidth = 0f
    protected var instructionCanvasHeight = 0f

    /**
     * mainImageWidth is set from the canvas width; mainImageHeight is derived from it in onMeasure
     * using the front image's measured aspect ratio.
     */
    protected var mainImageWidth = 0f
    protected var mainImageHeight = 0f

    init {
        contentView = FrameLayout(context)
        // WRAP_CONTENT here is only a starting value; setInstructionCanvasSize later sets the
        // inner frame to the full canvas size, so a zero translation keeps it centred.
        contentView.setLayoutParams(
            LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        )

        sharedImageViewLayoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        }

        frontImage = createImageViewWithSharedLayoutParams()
        backImage = createImageViewWithSharedLayoutParams()

        // A large camera distance limits perspective distortion while contentView is rotated
        // around Y during flips.
        touchPoint = AppCompatImageView(context).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_XY
            layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
            cameraDistance = 10000f
        }

        // Adding order also fixes the drawing order between equal elevations; reset then gives the
        // touch point, front and back images elevations 4, 2 and 0.
        contentView.addView(frontImage)
        contentView.addView(backImage)
        contentView.addView(touchPoint)

        addView(contentView)
    }

    /**
     * Keeps a 10% canvas margin on each side for the corner alignments in reset; for example, a
     * 1000 px wide canvas gives 100 px.
     */
    private val requiredMarginLeft: Float
        get() = instructionCanvasWidth * 0.1f

    private val requiredMarginRight: Float
        get() = requiredMarginLeft

    private val requiredMarginTop: Float
        get() = instructionCanvasHeight * 0.1f

    private val requiredMarginBottom: Float
        get() = requiredMarginTop

    /**
     * The drawable is tinted with the color configured in UIResources for the touch point.
     */
    private fun getTouchPointDrawable(context: Context, uiResources: UIResources): Drawable {
        val color = uiResources.get(context, UIResources.ReadIDColor.NFC_TOUCH_POINT_COLOR)
        val resources: Resources = context.resources
        return getTintedDrawable(resources, R.drawable.readid_svg_touch_point, color)
    }

    /**
     * Without a touchPointLocation both offsets are 0, so reset leaves the touch point at the
     * image centre.
     */
    private val touchPointOffsetXPercentage: Float
        get() = touchPointLocation?.offsetXPercentage ?: 0f

    private val touchPointOffsetYPercentage: Float
        get() = touchPointLocation?.offsetYPercentage ?: 0f

    /**
     * Each axis scales 1→0→1 and then plays once more in reverse, so the marker shrinks and
     * regrows twice while both axes stay in step.
     */
    fun blinkTouchPoint(): AnimatorSet {
        val animatorSetTotal = AnimatorSet()

        val animatorX =
            ObjectAnimator.ofFloat(touchPoint, SCALE_X, 1f, 0f, 1f).apply { repeatCount = 1 }
        animatorX.repeatMode = ValueAnimator.REVERSE

        val animatorY =
            ObjectAnimator.ofFloat(touchPoint, SCALE_Y, 1f, 0f, 1f).apply { repeatCount = 1 }
        animatorY.repeatMode = ValueAnimator.REVERSE

        animatorSetTotal.playTogether(animatorX, animatorY)

        return animatorSetTotal
    }

    protected fun createImageViewWithSharedLayoutParams(): AppCompatImageView {
        return AppCompatImageView(context).apply {
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_XY
            layoutParams = sharedImageViewLayoutParams
            cameraDistance = 10000f
        }
    }

    /**
     * Each animator is created with only the view's current value, so as built it would hold that
     * value. FlipAnimationListener receives all three animators and the direction, and the set
     * itself does nothing else.
     */
    fun flipHorizontal(counterClockWise: Boolean): AnimatorSet {
        val animatorSet = AnimatorSet()

        val animatorElevationFrontImage =
            ObjectAnimator.ofFloat(frontImage, "elevation", frontImage.elevation)
        val animatorElevationTouchPoint =
            ObjectAnimator.ofFloat(touchPoint, "elevation", touchPoint.elevation)

        val animatorRotationY = ObjectAnimator.ofFloat(contentView, ROTATION_Y, contentView.rotationY)

        animatorSet.playTogether(
            animatorElevationFrontImage,
            animatorElevationTouchPoint,
            animatorRotationY
        )

        animatorSet.addListener(FlipAnimationListener(
            animatorElevationFrontImage,
            this,
            animatorElevationTouchPoint,
            animatorRotationY,
            counterClockWise
        ))

        return animatorSet
    }

    /**
     * Returns the touch point centre in the parent's coordinates, using the x values that include
     * translation. When contentView faces backwards (rotationY between 90 and 270) the x offset is
     * mirrored across contentView's width. Example: width 1000, touchPoint.x 600 and marker width
     * 100 give 650 facing forward and 1000 − 600 − 50 = 350 when flipped.
     */
    protected fun getTouchCenterX(): Float {
        return if (contentView.rotationY.absoluteValue > 90f && contentView.rotationY.absoluteValue < 270f) {
            x + contentView.x + (contentView.measuredWidth - touchPoint.x) - touchPoint.measuredWidth / 2f
        } else {
            x + contentView.x + touchPoint.x + touchPoint.measuredWidth / 2f
        }
    }

    /**
     * Same mirroring as getTouchCenterX, applied on the vertical axis when rotationX is between 90
     * and 270.
     */
    protected fun getTouchCenterY(): Float {
        return if (contentView.rotationX.absoluteValue > 90f && contentView.rotationX.absoluteValue < 270f) {
            y + contentView.y + (contentView.measuredHeight - touchPoint.y) - touchPoint.measuredHeight / 2f
        } else {
            y + contentView.y + touchPoint.y + touchPoint.measuredHeight / 2f
        }
    }

    /**
     * This only stores the tinted drawable in touchPointImageConfig. The touch point view receives
     * it the next time reset calls applyTo.
     */
    open fun init(uiResources: UIResources) {
        setInitialTouchPointImageDrawable(getTouchPointDrawable(context, uiResources))
    }

    /**
     * The target is fixed when this is called, not when the set starts. Example: translationX 50,
     * offset 0.1 and canvas width 1000 give 150.
     */
    fun moveHorizontalTo(offsetInPercentageRelativeToInitial: Float): AnimatorSet {
        val animatorSet = AnimatorSet()

        val newX = contentView.translationX + (offsetInPercentageRelativeToInitial * instructionCanvasWidth)
        val animatorX = ObjectAnimator.ofFloat(contentView, TRANSLATION_X, newX)

        animatorSet.play(animatorX)

        return animatorSet
    }

    fun moveVerticalTo(offsetInPercentageRelativeToInitial: Float): AnimatorSet {
        val animatorSet = AnimatorSet()

        val newY =
            contentView.translationY + (offsetInPercentageRelativeToInitial * instructionCanvasHeight)
        val animatorY = ObjectAnimator.ofFloat(contentView, TRANSLATION_Y, newY)

        animatorSet.play(animatorY)

        return animatorSet
    }

    /**
     * Moving contentView by the negative of the touch point's translation places the marker at the
     * centre of the canvas. When contentView is flipped the marker's offset appears mirrored, so
     * the sign is kept instead.
     */
    fun moveWithTouchPointToCanvasCenter(): AnimatorSet {
        val animatorSetTotal = AnimatorSet()

        val animatorX =
            ObjectAnimator.ofFloat(contentView, TRANSLATION_X, contentView.translationX)
        val animatorY =
            ObjectAnimator.ofFloat(contentView, TRANSLATION_Y, contentView.translationY)
        animatorSetTotal.playTogether(animatorX, animatorY)

        // Target values are computed when the animation starts, as the view may have moved meanwhile
        animatorSetTotal.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                val x = touchPoint.translationX
                val y = touchPoint.translationY

                animatorX.setFloatValues(
                    contentView.translationX,
                    if (contentView.rotationY.absoluteValue > 90f && contentView.rotationY.absoluteValue < 270f) x else -x
                )
                animatorY.setFloatValues(
                    contentView.translationY,
                    if (contentView.rotationX.absoluteValue > 90f && contentView.rotationX.absoluteValue < 270f) y else -y
                )
            }
        })

        return animatorSetTotal
    }

    /**
     * The inequality check stops reset from running on every measure pass; it runs only when the
     * derived height really changes.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Height follows the front image's aspect ratio. For example, width 300 with a measured
        // 600×400 image gives 200. A measured width of 0 gives 0 until the image has a width.
        val calculatedHeight =
            if (frontImage.measuredWidth == 0) 0f else mainImageWidth * frontImage.measuredHeight / frontImage.measuredWidth

        if (calculatedHeight != mainImageHeight) {
            mainImageHeight = calculatedHeight
            reset()
        }
    }

    fun replaceBackImageResource(imageResource: Int): AnimatorSet {
        return replaceImageResource(backImage, imageResource)
    }

    fun replaceFrontImageResource(imageResource: Int): AnimatorSet {
        return replaceImageResource(frontImage, imageResource)
    }

    /**
     * The one-value animator only gives the set something to run. The image change itself is left
     * to ImageReplaceListener, so the swap can be ordered with other AnimatorSets.
     */
    protected fun replaceImageResource(imageView: ImageView?, imageResource: Int): AnimatorSet {
        val animatorSet = AnimatorSet()

        val animator = ValueAnimator.ofInt(1)
        animatorSet.play(animator)
        animatorSet.addListener(ImageReplaceListener(imageView, imageResource))

        return animatorSet
    }

    /**
     * Rebuilds the full starting pose from the stored configuration. Any animated translation,
     * rotationY or scale on contentView is discarded, but rotationX is left unchanged.
     */
    open fun reset() {
        touchPointImageConfig.applyTo(touchPoint)
        touchPoint.elevation = 4f
        // Offsets are fractions of the main image size; for example, width 400 and offsetX 0.25
        // put the marker 100 px right of centre.
        touchPoint.translationX = mainImageWidth * touchPointOffsetXPercentage
        touchPoint.translationY = mainImageHeight * touchPointOffsetYPercentage
        touchPoint.scaleX = 1f
        touchPoint.scaleY = 1f
        touchPoint.alpha = 1f

        frontImageConfig.applyTo(frontImage)
        frontImage.elevation = 2f
        frontImage.scaleX = if (mirrorFrontImage) -1f else 1f
        backImageConfig.applyTo(backImage)
        backImage.elevation = 0f
        // By default the back image is mirrored so that a 180° rotationY of contentView shows it
        // unmirrored.
        backImage.scaleX = if (!mirrorBackImage) -1f else 1f

        // Offsets are measured from the centred position. Example for TOP_LEFT with canvas width
        // 1000 and image width 400: −600/2 + 100 = −200, which puts the image's left edge 100 px
        // from the canvas edge.
        val alignmentOffsetX =
            when (canvasAlignment) {
                CanvasAlignment.CENTER -> 0f
                CanvasAlignment.TOP_LEFT -> -(instructionCanvasWidth - mainImageWidth) / 2f + requiredMarginLeft
                CanvasAlignment.TOP_CENTER -> 0f
                CanvasAlignment.BOTTOM_CENTER -> 0f
                CanvasAlignment.BOTTOM_RIGHT -> (instructionCanvasWidth - mainImageWidth) / 2f - requiredMarginRight
            }
        val alignmentOffsetY =
            when (canvasAlignment) {
                CanvasAlignment.CENTER -> 0f
                CanvasAlignment.TOP_LEFT -> -(instructionCanvasHeight - mainImageHeight) / 2f + requiredMarginTop
                CanvasAlignment.TOP_CENTER -> -(instructionCanvasHeight - mainImageHeight) / 2f + requiredMarginTop
                CanvasAlignment.BOTTOM_CENTER -> (instructionCanvasHeight - mainImageHeight) / 2f - requiredMarginBottom
                CanvasAlignment.BOTTOM_RIGHT -> (instructionCanvasHeight - mainImageHeight) / 2f - requiredMarginBottom
            }
        // The initial translations are fractions of the canvas size and are added on top of the
        // alignment offset.
        contentView.translationX =
            alignmentOffsetX + initialTranslationXPercentage * instructionCanvasWidth
        contentView.translationY =
            alignmentOffsetY + initialTranslationYPercentage * instructionCanvasHeight
        contentView.rotation = initialRotation
        contentView.rotationY = 0f
        contentView.scaleX = 1f
        contentView.scaleY = 1f

        visibility = VISIBLE
    }

    fun setCanvasAlignment(canvasAlignment: CanvasAlignment) {
        this.canvasAlignment = canvasAlignment
    }

    fun setContentScaleFactor(contentScaleFactor: Float) {
        this.contentScaleFactor = contentScaleFactor
    }

    /**
     * Stores the drawable and the mirror flag only; both take effect at the next reset.
     */
    @JvmOverloads
    fun setInitialBackImageDrawable(imageDrawable: Drawable?, mirror: Boolean = false) {
        backImageConfig.setDrawable(imageDrawable)
        mirrorBackImage = mirror
    }

    @JvmOverloads
    fun setInitialBackImageResource(imageResource: Int, mirror: Boolean = false) {
        backImageConfig.setResourceId(imageResource)
        mirrorBackImage = mirror
    }

    @JvmOverloads
    fun setInitialFrontImageDrawable(imageDrawable: Drawable?, mirror: Boolean = false) {
        frontImageConfig.setDrawable(imageDrawable)
        mirrorFrontImage = mirror
    }

    @JvmOverloads
    fun setInitialFrontImageResource(imageResource: Int, mirror: Boolean = false) {
        frontImageConfig.setResourceId(imageResource)
        mirrorFrontImage = mirror
    }

    fun setInitialImageWidthPercentage(initialImageWidthPercentage: Float) {
        this.initialImageWidthPercentage = initialImageWidthPercentage
    }

    fun setInitialRotation(initialRotation: Float) {
        this.initialRotation = initialRotation
    }

    fun setInitialTouchPointImageDrawable(imageDrawable: Drawable?) {
        touchPointImageConfig.setDrawable(imageDrawable)
    }

    fun setInitialTouchPointImageResource(imageResource: Int) {
        touchPointImageConfig.setResourceId(imageResource)
    }

    fun setInitialTouchPointWidthPercentage(initialTouchPointWidthPercentage: Float) {
        this.initialTouchPointWidthPercentage = initialTouchPointWidthPercentage
    }

    fun setInitialTranslationXPercentage(initialTranslationXPercentage: Float) {
        this.initialTranslationXPercentage = initialTranslationXPercentage
    }

    fun setInitialTranslationYPercentage(initialTranslationYPercentage: Float) {
        this.initialTranslationYPercentage = initialTranslationYPercentage
    }

    /**
     * An unchanged size returns early, so changes to the percentages or scale factors made after
     * this are not applied until the size differs. This view must already have layoutParams.
     */
    fun setInstructionCanvasSize(canvasWidth: Int, canvasHeight: Int) {
        if (canvasWidth.toFloat() == instructionCanvasWidth && canvasHeight.toFloat() == instructionCanvasHeight) {
            return
        }

        instructionCanvasWidth = canvasWidth.toFloat()
        instructionCanvasHeight = canvasHeight.toFloat()

        layoutParams.width = canvasWidth
        layoutParams.height = canvasHeight
        contentView.layoutParams.width = canvasWidth
        contentView.layoutParams.height = canvasHeight

        touchPointWidth =
            initialTouchPointWidthPercentage * contentScaleFactor * touchPointScaleFactor * instructionCanvasWidth
        touchPoint.layoutParams?.run {
            width = touchPointWidth.roundToInt()
        }

        mainImageWidth = initialImageWidthPercentage * contentScaleFactor * instructionCanvasWidth
        // Because frontImage shares its layout params with backImage, this sets the back image
        // width too.
        frontImage.layoutParams?.run {
            width = mainImageWidth.roundToInt()
        }

        reset()
    }

    /**
     * A new location only moves the touch point at the next reset.
     */
    fun setTouchPointLocation(touchPointLocation: TouchPointLocation) {
        this.touchPointLocation = touchPointLocation
    }

    fun setTouchPointLocation(offsetXPercentage: Float, offsetYPercentage: Float) {
        touchPointLocation = CustomTouchPointLocation(offsetXPercentage, offsetYPercentage)
    }

    fun setTouchPointScaleFactor(touchPointScaleFactor: Float) {
        this.touchPointScaleFactor = touchPointScaleFactor
    }

    /**
     * Scales contentView from its current scale to targetScale; reset returns it to 1.
     */
    fun zoom(targetScale: Float): AnimatorSet {
        val animatorSet = AnimatorSet()

        val animatorZoomX = ObjectAnimator.ofFloat(contentView, SCALE_X, targetScale)
        val animatorZoomY = ObjectAnimator.ofFloat(contentView, SCALE_Y, targetScale)
        animatorSet.playTogether(animatorZoomX, animatorZoomY)

        return animatorSet
    }

    @JvmOverloads
    fun moveWithTouchPointTo(other: AnimatableObject, fullStep: Boolean = false): AnimatorSet {
        val animatorSetTotal = AnimatorSet()

        val animatorX =
            ObjectAnimator.ofFloat(contentView, TRANSLATION_X, contentView.translationX)
        val animatorY =
            ObjectAnimator.ofFloat(contentView, TRANSLATION_Y, contentView.translationY)
        animatorSetTotal.playTogether(animatorX, animatorY)

        // Moves towards the midpoint between both touch centers: once with fullStep, twice otherwise
        animatorSetTotal.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                val xToMidpoint = (getTouchCenterX() + other.getTouchCenterX()) / 2f - getTouchCenterX()
                val yToMidpoint = (getTouchCenterY() + other.getTouchCenterY()) / 2f - getTouchCenterY()
                val multiplier = if (fullStep) 1f else 2f

                animatorX.setFloatValues(
                    contentView.translationX,
                    contentView.translationX + xToMidpoint * multiplier
                )
                animatorY.setFloatValues(
                    contentView.translationY,
                    contentView.translationY + yToMidpoint * multiplier
                )
            }
        })

        return animatorSetTotal
    }

    /**
     * TOP_CENTER and BOTTOM_CENTER shift only vertically. TOP_LEFT and BOTTOM_RIGHT shift on both
     * axes, each keeping the 10% margins.
     */
    enum class CanvasAlignment {
        CENTER,
        TOP_LEFT,
        TOP_CENTER,
        BOTTOM_CENTER,
        BOTTOM_RIGHT
    }

}
