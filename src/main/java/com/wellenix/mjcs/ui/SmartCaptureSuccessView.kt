package com.wellenix.mjcs.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.wellenix.mjcs.databinding.ViewSmartCaptureSuccessBinding

/** The banner shown when a capture passed its quality checks. */
class SmartCaptureSuccessView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val binding = ViewSmartCaptureSuccessBinding.inflate(LayoutInflater.from(context), this, true)
}
