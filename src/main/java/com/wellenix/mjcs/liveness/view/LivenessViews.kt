package com.wellenix.mjcs.liveness.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.wellenix.mjcs.databinding.ViewLivenessBinding
import com.wellenix.mjcs.databinding.ViewLivenessInstructionsBinding

/** The liveness screen: intro, face outline and instructions (layout view_liveness). */
class LivenessView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val binding = ViewLivenessBinding.inflate(LayoutInflater.from(context), this, true)
}

/** An instruction with its title, description and avatar (layout view_liveness_instructions). */
class LivenessInstructionsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val binding = ViewLivenessInstructionsBinding.inflate(LayoutInflater.from(context), this, true)
}

/** The oval the face is to be kept in. */
class LivenessFaceOutlineView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 4 * resources.displayMetrics.density
        color = 0xFFFFFFFF.toInt()
    }

    override fun onDraw(canvas: Canvas) {
        val inset = paint.strokeWidth
        canvas.drawOval(inset, inset, width - inset, height - inset, paint)
    }
}
