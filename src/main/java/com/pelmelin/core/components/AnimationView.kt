/*
 * Shows a title, a text and either a static image or an InstructionView animation, replaying the
 * animation a set number of times and then notifying a listener. startAnimation resets the counter
 * and registers this view for completion callbacks. Each onCompletion either restarts the
 * InstructionView or calls Listener.onAnimationFinished. stopAnimation unregisters first, so a
 * stopped animation is not restarted.
 */
package com.pelmelin.core.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.pelmelin.core.R
import com.pelmelin.core.animations.InstructionView
import com.pelmelin.core.databinding.ReadidViewAnimationBinding
import com.pelmelin.core.viewmodels.AnimationViewData

class AnimationView @JvmOverloads internal constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr),
        InstructionView.OnCompletionListener {

    fun interface Listener {
        fun onAnimationFinished()
    }

    private val binding = ReadidViewAnimationBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Zero by default, which ends after a single play because the first completion already reaches
     * it.
     */
    private var maxAnimationPlayCount = 0
    private var animationPlayCount = 0
    private var instructionView: InstructionView<out AnimationViewData>? = null
    private var listener: Listener? = null

    fun setPlayCount(maxPlayCount: Int) {
        maxAnimationPlayCount = maxPlayCount
    }

    fun setTitle(titleId: Int) {
        binding.tvTitle.setText(titleId)
    }

    fun setText(textId: Int) {
        // A zero id clears the text instead of being passed to setText.
        if (textId != 0)
            binding.tvText.setText(textId)
        else
            binding.tvText.text = null
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setImageId(imageId: Int) {
        binding.ivAnimation.setImageResource(imageId)
        binding.ivAnimation.visibility = View.VISIBLE
    }

    /**
     * Replaces any earlier InstructionView and hides the static image; the new view is placed
     * below the title with readid_margin above and below it.
     */
    fun setInstructionView(instructionView: InstructionView<out AnimationViewData>) {
        this.instructionView?.let {
            removeView(it)
        }

        binding.ivAnimation.visibility = View.GONE

        this.instructionView = instructionView
        val layoutParams = RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(BELOW, R.id.tvTitle)
        val margin = resources.getDimensionPixelSize(R.dimen.readid_margin)
        layoutParams.setMargins(0, margin, 0, margin)
        instructionView.layoutParams = layoutParams

        addView(instructionView)
    }

    fun startAnimation() {
        this.instructionView?.let {
            // The counter restarts on every start, so a fresh run gets the full play count.
            this.animationPlayCount = 0
            it.setOnCompletionListener(this)
            it.start()
        }
    }

    fun stopAnimation() {
        this.instructionView?.let {
            it.setOnCompletionListener(null)
            it.stop()
        }
    }

    // Replays the animation until the play count is reached; a negative count loops forever.
    override fun onCompletion() {
        this.animationPlayCount++
        if (this.animationPlayCount >= maxAnimationPlayCount && maxAnimationPlayCount >= 0) {
            this.listener?.let {
                it.onAnimationFinished()
            }
        } else {
            this.instructionView?.let {
                it.start()
            }
        }
    }
}
