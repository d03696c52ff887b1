/*
 * Builds a passport view that can be opened and closed. Four extra page image views are stacked on
 * the base content view, and reset() places every page image on the right half, pivoting on its
 * bottom-left corner so the spine is the left edge, with elevations deciding which page lies on
 * top. open() returns an AnimatorSet that first flips the cover and the pages behind it 180
 * degrees around the spine, then, for DATA_PAGE_BACK, turns the data page back again. close()
 * plays the same animators in reverse. pageToOpen and the touch-point flags are read when reset()
 * or open() runs, so set them before calling either.
 */
package com.pelmelin.core.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.Interpolator
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.getPassportInnerDataPageDrawable
import com.pelmelin.core.utils.getPassportInnerEmptyPageDrawable

class AnimatableOpenablePassport @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AnimatablePassport(context, attrs, defStyleAttr) {
    /**
     * Chooses what open() shows: DATA_PAGE_BACK adds a second step that turns the data page back
     * over.
     */
    enum class Page {
        DATA_PAGE_FRONT,
        DATA_PAGE_BACK
    }

    private val dataPageLeftImage =
        createImageViewWithSharedLayoutParams()

    private val dataPageRightImage =
        createImageViewWithSharedLayoutParams()

    /**
     * When true, the touch point starts unrotated on the right half and moves only in the
     * DATA_PAGE_BACK step. When false, it starts mirrored at rotationY 180 and turns together with
     * the cover.
     */
    private var touchPointOnRightPage = false

    /**
     * When true, reset() moves contentView opposite to the touch point's translation. For example,
     * a touch point at translationX 400 moves contentView 400 to the left.
     */
    private var translateContentViewToTouchPoint = false

    private val dataPageBackLeftImage =
        createImageViewWithSharedLayoutParams()

    private val dataPageBackRightImage =
        createImageViewWithSharedLayoutParams()

    /**
     * Each ImageSource holds the image that reset() gives the matching view. Building it also adds
     * that view to contentView, so the views are added in declaration order: left, right, back
     * left, back right.
     */
    private val dataPageLeftImageConfig =
        ImageSource().also {
            contentView.addView(dataPageLeftImage)
        }

    private val dataPageRightImageConfig =
        ImageSource().also {
            contentView.addView(dataPageRightImage)
        }

    private val dataPageBackLeftImageConfig =
        ImageSource().also {
            contentView.addView(dataPageBackLeftImage)
        }

    private val dataPageBackRightImageConfig =
        ImageSource().also {
            contentView.addView(dataPageBackRightImage)
        }

    /**
     * The default page for open() and close(); reset() also uses it to choose the touch point's
     * starting elevation.
     */
    private var pageToOpen = Page.DATA_PAGE_FRONT

    private fun setInitialDataPageBackLeftImageDrawable(imageDrawable: Drawable?) {
        dataPageBackLeftImageConfig.setDrawable(imageDrawable)
    }

    private fun setInitialDataPageBackRightImageDrawable(imageDrawable: Drawable?) {
        dataPageBackRightImageConfig.setDrawable(imageDrawable)
    }

    // Plays the opening animation in reverse: the data page turns back before the cover closes
    fun close() =
        open().let { opening ->
            AnimatorSet().apply {
                // For DATA_PAGE_FRONT, the first reversed step is an empty AnimatorSet, so only
                // the cover animation runs.
                playSequentially(opening.childAnimations.asReversed())
                // Carries over the listener that recentres the touch point's pivot when the whole
                // set ends.
                opening.listeners?.forEach { addListener(it) }
                // AnimatorSet applies this interpolator to its child animations, so each one runs
                // from its end value back to its start value. For example, the cover rotates from
                // -180 back to 0.
                interpolator = Interpolator { input -> 1f - input }
            }
        }

    /**
     * These drawables are stored only in the page configs; they reach the views at the next
     * reset().
     */
    override fun init(uiResources: UIResources) {
        super.init(uiResources)

        // The back-left, back-right and right data pages share one empty-page drawable; only the
        // left data page gets the data-page drawable.
        getPassportInnerEmptyPageDrawable(context, uiResources).also {
            setInitialDataPageBackLeftImageDrawable(it)
            setInitialDataPageBackRightImageDrawable(it)
            setInitialDataPageRightImageDrawable(it)
        }
        setInitialDataPageLeftImageDrawable(getPassportInnerDataPageDrawable(context, uiResources))
    }

    /**
     * Builds a new, unstarted AnimatorSet on every call, reading page and touchPointOnRightPage at
     * that moment. The pivots and starting angles it relies on are set by reset().
     */
    fun open(page: Page = pageToOpen): AnimatorSet {
        // All four layers rotate from 0 to -180 about pivotX 0, their left edge, so they swing
        // over onto the left half. The elevation tweens change the drawing order once the layers
        // have flipped: for example, the front cover goes from 6 to 0 while the left data page
        // goes from 2 to 4.
        val openCover = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(frontImage, ROTATION_Y, 0f, -180f),
                ObjectAnimator.ofFloat(frontImage, "elevation", 6f, 0f),
                ObjectAnimator.ofFloat(dataPageBackLeftImage, ROTATION_Y, 0f, -180f),
                ObjectAnimator.ofFloat(dataPageBackLeftImage, "elevation", 5f, 1f),
                ObjectAnimator.ofFloat(dataPageBackRightImage, ROTATION_Y, 0f, -180f),
                ObjectAnimator.ofFloat(dataPageBackRightImage, "elevation", 4f, 2f),
                ObjectAnimator.ofFloat(dataPageLeftImage, ROTATION_Y, 0f, -180f),
                ObjectAnimator.ofFloat(dataPageLeftImage, "elevation", 2f, 4f)
            )

            // A left-half touch point turns from 180 to 0 along with the cover. Its elevation ends
            // at 5 for DATA_PAGE_FRONT or at 2 for DATA_PAGE_BACK.
            if (!touchPointOnRightPage) {
                if (page == Page.DATA_PAGE_FRONT) {
                    playTogether(
                        ObjectAnimator.ofFloat(touchPoint, ROTATION_Y, 180f, 0f),
                        ObjectAnimator.ofFloat(touchPoint, "elevation", 2f, 5f)
                    )
                } else {
                    playTogether(
                        ObjectAnimator.ofFloat(touchPoint, ROTATION_Y, 180f, 0f),
                        ObjectAnimator.ofFloat(touchPoint, "elevation", 0f, 2f)
                    )
                }
            }
        }

        // This step is empty for DATA_PAGE_FRONT. For DATA_PAGE_BACK, the back-right page and the
        // left data page rotate from -180 back to 0, returning to the right half.
        val turnDataPage = AnimatorSet().apply {
            if (page == Page.DATA_PAGE_BACK) {
                playTogether(

                    ObjectAnimator.ofFloat(dataPageBackRightImage, ROTATION_Y, -180f, 0f),
                    ObjectAnimator.ofFloat(dataPageBackRightImage, "elevation", 2f, 4f),

                    ObjectAnimator.ofFloat(dataPageLeftImage, ROTATION_Y, -180f, 0f),
                    ObjectAnimator.ofFloat(dataPageLeftImage, "elevation", 4f, 2f)
                )

                // A right-page touch point moves only in this step, so for DATA_PAGE_FRONT it is
                // never animated.
                if (touchPointOnRightPage) {
                    playTogether(
                        ObjectAnimator.ofFloat(touchPoint, ROTATION_Y, -180f, 0f),
                        ObjectAnimator.ofFloat(touchPoint, "elevation", 1f, 5f)
                    )
                }
            }
        }

        return AnimatorSet().apply {
            playSequentially(openCover, turnDataPage)
            addListener(object : AnimatorListenerAdapter() {
                // Runs after both steps. It moves the pivot from the offset point set in reset()
                // to (touchPointWidth / 2, touchPointWidth / 2), for example (20, 20) for a width
                // of 40.
                override fun onAnimationEnd(animator: Animator) {
                    touchPoint.pivotX = touchPointWidth / 2
                    touchPoint.pivotY = touchPointWidth / 2
                }
            })
        }
    }

    /**
     * Acts on the view directly rather than through dataPageRightImageConfig, so the next reset()
     * calls applyTo with the config again.
     */
    fun replaceDataPageRightImageResource(resId: Int) =
        replaceImageResource(dataPageRightImage, resId)

    /**
     * Returns every page to the closed stack: rotation 0, pivot at the bottom-left corner and
     * shifted one image width to the right. Elevations from top to bottom are front 6, back left
     * 5, back right 4, left data page 3, touch point 2 or 0, right data page 1 and back cover 0.
     */
    override fun reset() {
        super.reset()

        frontImage.apply {
            elevation = 6f
            pivotX = 0f
            pivotY = mainImageHeight
            rotationY = 0f
            translationX = mainImageWidth
            translationY = 0f
        }

        // This block sets no elevation for the left data page; the later dataPageLeftImage block
        // sets it to 3.
        dataPageLeftImageConfig.apply {
            applyTo(dataPageLeftImage)
            dataPageLeftImage.pivotX = 0f
            dataPageLeftImage.pivotY = mainImageHeight
            dataPageLeftImage.rotationY = 0f
            dataPageLeftImage.translationX = mainImageWidth
            dataPageLeftImage.translationY = 0f
        }

        dataPageRightImageConfig.apply {
            applyTo(dataPageRightImage)
            dataPageRightImage.pivotX = 0f
            dataPageRightImage.pivotY = mainImageHeight
            dataPageRightImage.rotationY = 0f
            dataPageRightImage.translationX = mainImageWidth
            dataPageRightImage.translationY = 0f
        }

        dataPageBackLeftImageConfig.apply {
            applyTo(dataPageBackLeftImage)
            dataPageBackLeftImage.apply {
                elevation = 5f
                pivotX = 0f
                pivotY = mainImageHeight
                rotationY = 0f
                translationX = mainImageWidth
                translationY = 0f
            }
        }

        dataPageBackRightImageConfig.apply {
            applyTo(dataPageBackRightImage)
            dataPageBackRightImage.apply {
                elevation = 4f
                pivotX = 0f
                pivotY = mainImageHeight
                rotationY = 0f
                translationX = mainImageWidth
                translationY = 0f
            }
        }

        dataPageLeftImage.apply {
            elevation = 3f
            pivotX = 0f
            pivotY = mainImageHeight
            rotationY = 0f
            translationX = mainImageWidth
            translationY = 0f
        }

        touchPoint.apply{
            if (pageToOpen == Page.DATA_PAGE_FRONT){
                elevation = 2f
            } else{
                elevation = 0f
            }
            // Take mainImageWidth 400 and touchPointWidth 40. On the left half, pivotX is 220, so
            // rotationY 180 mirrors the point's centre at x 20 to x 420, one page width to the
            // right, and open() turns it back to 0. On the right half, pivotX is -180.
            if (touchPointOnRightPage) {
                translationX = mainImageWidth
                pivotX = -mainImageWidth / 2f + touchPointWidth / 2
                rotationY = 0f
            } else {
                translationX = 0f
                pivotX = mainImageWidth / 2f + touchPointWidth / 2
                rotationY = 180f
            }
            // The vertical pivot uses the same kind of offset: half the image height plus half the
            // touch point's width.
            pivotY = mainImageHeight / 2f + touchPointWidth / 2
        }

        dataPageRightImage.apply {
            elevation = 1f
            pivotX = 0f
            pivotY = mainImageHeight
            rotationY = 0f
            translationX = mainImageWidth
            translationY = 0f
        }

        backImage.apply {
            elevation = 0f
            pivotX = 0f
            pivotY = mainImageHeight
            rotationY = 0f
            translationX = mainImageWidth
            translationY = 0f
        }

        contentView.apply {
            // The pivot is the view's centre shifted by the touch point's translation.
            pivotX = measuredWidth / 2f + touchPoint.translationX
            pivotY = measuredHeight / 2f + touchPoint.translationY

            if (translateContentViewToTouchPoint) {
                // Subtracts from the current translation instead of assigning a new value.
                translationX = translationX - touchPoint.translationX
                translationY = translationY - touchPoint.translationY
            }
        }
    }

    /**
     * The setInitial* setters only store the image in the config; the view shows it after the next
     * reset().
     */
    fun setInitialDataPageLeftImageDrawable(imageDrawable: Drawable?) {
        dataPageLeftImageConfig.setDrawable(imageDrawable)
    }

    fun setInitialDataPageLeftImageResource(@DrawableRes imageResource: Int) {
        dataPageLeftImageConfig.setResourceId(imageResource)
    }

    fun setInitialDataPageRightImageDrawable(imageDrawable: Drawable?) {
        dataPageRightImageConfig.setDrawable(imageDrawable)
    }

    /**
     * Takes effect at the next reset(), open() and close().
     */
    fun setPageToOpen(pageToOpen: Page) {
        this.pageToOpen = pageToOpen
    }

    /**
     * Both flags are read by the next reset(); open() also reads touchPointOnRightPage.
     */
    @JvmOverloads
    fun setTouchPointOnRightPage(touchPointOnRightPage: Boolean,
                                 translateContentViewToTouchPoint: Boolean = false) {
        this.touchPointOnRightPage = touchPointOnRightPage
        this.translateContentViewToTouchPoint = translateContentViewToTouchPoint
    }
}
