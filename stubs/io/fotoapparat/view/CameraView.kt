/*
 * Stand-in for the views of the io.fotoapparat camera library, which no registry serves: the
 * preview surface (CameraView) and the tap-to-focus overlay (FocusView) the layouts name. The
 * preview shows the frames the stand-in camera (io.fotoapparat.Fotoapparat) plays.
 */
package io.fotoapparat.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * The camera preview. The stand-in camera draws its picture into an image view below the
 * layout's own children.
 */
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val preview = ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP }

    init {
        addView(preview, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Shows [bitmap] as the current preview picture, or clears the preview when it is null. */
    fun showPreview(bitmap: Bitmap?) {
        preview.setImageBitmap(bitmap)
    }
}

/** The overlay that takes the taps for focusing; the camera is handed it when tap-to-focus is on. */
class FocusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
