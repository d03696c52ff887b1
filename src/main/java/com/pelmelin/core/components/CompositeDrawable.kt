/*
 * Drawable that stacks a list of child drawables and draws them in insertion order, so later ones
 * sit on top; bounds, alpha and color filter are forwarded to each child. The children live in a
 * CompositeState, which copies made through newDrawable share by reference. mutate gives this
 * instance its own copied list once, so later changes stop reaching other drawables built from the
 * same state. Alpha and intrinsic size come from the first child.
 */
package com.pelmelin.core.components

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

/**
 * @hide
 */
internal class CompositeDrawable : Drawable {

    /**
     * Can be shared with other CompositeDrawable instances until mutate replaces it.
     */
    private var state: CompositeState
    private var mutated = false

    constructor() {
        this.state = CompositeState()
    }

    private constructor(state: CompositeState) {
        this.state = state
    }

    private fun getFirstDrawable(): Drawable? {
        return if (this.state.drawables.isEmpty())
            null
        else
            this.state.drawables.first()
    }

    fun addDrawable(drawable: Drawable?) {
        drawable?.let {
            this.state.drawables.add(drawable)
        }
    }

    override fun draw(canvas: Canvas) {
        this.state.drawables.forEach {
            it.draw(canvas)
        }
    }

    override fun getAlpha(): Int {
        val drawable = getFirstDrawable()
        return if (drawable != null)
            DrawableCompat.getAlpha(drawable)
        else
            255 // opaque
    }

    override fun getConstantState(): Drawable.ConstantState? {
        return this.state
    }

    override fun getIntrinsicHeight(): Int {
        val drawable = getFirstDrawable()
        // -1 means no intrinsic height when the composite is empty.
        return drawable?.intrinsicHeight ?: -1
    }

    override fun getIntrinsicWidth(): Int {
        val drawable = getFirstDrawable()
        return drawable?.intrinsicWidth ?: -1
    }

    override fun mutate(): Drawable {
        // Runs once per instance, and the state is copied only if the base class mutate returned
        // this drawable.
        if (!mutated && super.mutate() === this) {
            this.state = CompositeState(this.state)
            this.state.drawables.forEach {
                it.mutate()
            }
            this.mutated = true
        }
        return this
    }

    override fun setAlpha(alpha: Int) {
        this.state.drawables.forEach {
            it.alpha = alpha
        }
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        super.setBounds(left, top, right, bottom)
        this.state.drawables.forEach {
            it.setBounds(left, top, right, bottom)
        }
    }

    override fun setColorFilter(cf: ColorFilter?) {
        this.state.drawables.forEach {
            it.colorFilter = cf
        }
    }

    @Suppress("OverridingDeprecatedMember")
    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    private class CompositeState : Drawable.ConstantState {

        /**
         * Shared by every drawable created from this state through newDrawable.
         */
        val drawables: MutableList<Drawable>

        constructor() {
            this.drawables = mutableListOf()
        }

        /**
         * Copy constructor used by mutate; each child is duplicated rather than shared.
         */
        constructor(state: CompositeState) {
            this.drawables = mutableListOf()
            state.drawables.forEach {
                this.drawables.add(copyDrawable(it))
            }
        }

        private fun copyDrawable(drawable: Drawable): Drawable {
            // Builds a new instance from the child's constant state and carries over its layout
            // direction, bounds and level; without a constant state, the same child instance is
            // reused.
            return drawable.constantState?.let {
                val copy = it.newDrawable()
                DrawableCompat.setLayoutDirection(copy, DrawableCompat.getLayoutDirection(drawable))
                copy.bounds = drawable.bounds
                copy.level = drawable.level
                copy
            } ?: run {
                drawable
            }
        }

        override fun getChangingConfigurations(): Int {
            // Reports that no configuration changes affect this state.
            return 0
        }

        override fun newDrawable(): Drawable {
            return CompositeDrawable(this)
        }
    }
}
