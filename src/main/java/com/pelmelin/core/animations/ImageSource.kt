/*
 * Remembers one image source, either a resource id or a Drawable, and applies it to an ImageView;
 * setting one clears the other, and a Drawable is used whenever present.
 */
package com.pelmelin.core.animations

import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * @hide
 */
internal class ImageSource {
    private var resourceId: Int = 0
    private var drawable: Drawable? = null

    fun setResourceId(resId: Int) {
        this.resourceId = resId
        this.drawable = null
    }

    fun setDrawable(drawable: Drawable?) {
        this.drawable = drawable
        this.resourceId = 0
    }

    fun applyTo(imageView: ImageView) {
        drawable?.let {
            imageView.setImageDrawable(it)
        } ?: run {
            imageView.setImageResource(resourceId)
        }
    }
}
