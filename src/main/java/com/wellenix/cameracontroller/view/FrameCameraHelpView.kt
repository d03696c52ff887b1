package com.wellenix.cameracontroller.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.wellenix.cameracontroller.databinding.ViewHelpBinding

/**
 * The capture tips (blur, glare, resolution) over the camera, with the manual-capture switch.
 * Hidden until [open]; its close button hides it again. [onStateChange] hears both.
 */
class FrameCameraHelpView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val binding = ViewHelpBinding.inflate(LayoutInflater.from(context), this, true)
    var onStateChange: ((open: Boolean) -> Unit)? = null

    init {
        isVisible = false
        binding.closeButtonText.setOnClickListener { close() }
    }

    fun open() {
        isVisible = true
        onStateChange?.invoke(true)
    }

    fun close() {
        isVisible = false
        onStateChange?.invoke(false)
    }
}
