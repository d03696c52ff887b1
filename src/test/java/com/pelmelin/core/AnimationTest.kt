/*
 * Drives the instruction animation views under Robolectric. Each object is attached to a throwaway
 * FrameLayout, initialised with default UIResources and sized to a 750 by 1000 canvas. Animations
 * are started with short durations, and the main looper is advanced well past their end before
 * rotations and elevations are read.
 */
package com.pelmelin.core

import android.os.Looper
import android.widget.FrameLayout
import java.time.Duration
import com.pelmelin.core.animations.AnimatableIdentityCard
import com.pelmelin.core.animations.AnimatableObject
import com.pelmelin.core.animations.AnimatableOpenablePassport
import com.pelmelin.core.animations.AnimatablePassport
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The instruction objects: a flip turns the document over with the elevations of the side in view; a TD1 card's back is upside down. */
@RunWith(RobolectricTestRunner::class)
class AnimationTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * init and the canvas size come after addView. The card test repeats these steps by hand
     * because its init also takes a document type.
     */
    private fun <T : AnimatableObject> placed(animatable: T) = animatable.also {
        FrameLayout(context).addView(it)
        it.init(UIResources())
        it.setInstructionCanvasSize(750, 1000)
    }

    @Test
    fun flipTurnsTheDocumentOverAndBack() {
        val passport = placed(AnimatablePassport(context))
        assertNotNull(passport.frontImage.drawable)
        fun flip(counterClockWise: Boolean) {
            // A 10 ms animation followed by 200 ms of looper time ensures the flip has finished
            // before the asserts.
            passport.flipHorizontal(counterClockWise).setDuration(10).start()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
        flip(true)
        // Turned counter-clockwise, the view stops at -180 degrees, with the front image at
        // elevation -1 and the touch point at 1.
        assertEquals(-180f, passport.contentView.rotationY)
        assertEquals(-1f, passport.frontImage.elevation)
        assertEquals(1f, passport.touchPoint.elevation)
        flip(false)
        // Turning back clockwise returns rotationY to 0 and restores the front-side elevations of
        // 2 and 4.
        assertEquals(0f, passport.contentView.rotationY)
        assertEquals(2f, passport.frontImage.elevation)
        assertEquals(4f, passport.touchPoint.elevation)
    }

    @Test
    fun onlyATd1CardShowsItsBackUpsideDown() {
        val card = AnimatableIdentityCard(context)
        FrameLayout(context).addView(card)
        card.init(UIResources(), InternalDocumentType.IDENTITY_CARD_TD1)
        card.setInstructionCanvasSize(750, 1000)
        // Right after init and sizing, a TD1 card's back image is already rotated by 180 degrees.
        assertEquals(180f, card.backImage.rotation)
        // Re-initialising as TD2 and calling reset sets the rotation back to 0, so reset applies
        // the orientation of the current type.
        card.init(UIResources(), InternalDocumentType.IDENTITY_CARD_TD2)
        card.reset()
        assertEquals(0f, card.backImage.rotation)
    }

    @Test
    fun closingAPassportOpenedAtItsBackPageTurnsItsPagesBackFromWhereTheyAre() {
        val passport = placed(AnimatableOpenablePassport(context))
        // reset after setPageToOpen lays out the pages for the chosen page before the layers are
        // collected.
        passport.setPageToOpen(AnimatableOpenablePassport.Page.DATA_PAGE_BACK)
        passport.reset()
        // Every child of contentView except the touch point counts as a page layer.
        val layers = (0 until passport.contentView.childCount).map { passport.contentView.getChildAt(it) } - passport.touchPoint
        passport.open().setDuration(10).start()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        val opened = layers.map { it.rotationY }

        // The looper is not advanced after start, so the rotations read next are the close
        // animation's starting values.
        passport.close().setDuration(1000).start()
        // the close starts every page from where the opening left it
        layers.forEachIndexed { i, layer -> assertEquals("layer $i", opened[i], layer.rotationY) }
        // 3000 ms of looper time covers the whole 1000 ms close, after which every layer lies flat
        // at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        layers.forEachIndexed { i, layer -> assertEquals("layer $i", 0f, layer.rotationY) }
    }
}
