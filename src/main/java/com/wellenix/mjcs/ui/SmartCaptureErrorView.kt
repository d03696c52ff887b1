package com.wellenix.mjcs.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.wellenix.mjcs.databinding.ViewSmartCaptureErrorBinding
import com.wellenix.mjcs.util.ImageQualityErrorViewDetails

/** The banner that tells the user which quality check failed and what to do. */
class SmartCaptureErrorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val binding = ViewSmartCaptureErrorBinding.inflate(LayoutInflater.from(context), this, true)

    /** The texts to show; none clears them. */
    var errorViews: ImageQualityErrorViewDetails? = null
        set(value) {
            field = value
            binding.smartCaptureErrorTitleTextView.text = value?.let { context.getString(it.titleRes) }
            binding.smartCaptureErrorDescriptionTextView.text = value?.let { context.getString(it.descriptionRes) }
        }
}
