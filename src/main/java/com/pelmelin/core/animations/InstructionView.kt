/*
 * A base view that plays an instruction animation between optional top and bottom tips.
 * setAnimationViewData() recolours and hides both tips, clears the canvas and lets the subclass
 * add its views. start() then resets those views, has the subclass fill a new AnimatorSet and
 * plays it, waiting for the next layout if the view is not yet laid out. The view listens to its
 * own set and reports its end to the OnCompletionListener. Call setAnimationViewData() first;
 * until then, start() does nothing.
 */
package com.pelmelin.core.animations

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.view.children
import com.pelmelin.core.configuration.UIResources.ReadIDColor.TEXT_COLOR
import com.pelmelin.core.databinding.ReadidViewInstructionBinding
import com.pelmelin.core.viewmodels.AnimationViewData

abstract class InstructionView<T : AnimationViewData> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Animator.AnimatorListener {
    interface OnCompletionListener {
        fun onCompletion()
    }

    private val binding =
        ReadidViewInstructionBinding.inflate(
            LayoutInflater.from(context),
            this
        )

    private var animationViewData: T? = null

    /**
     * Holds the latest set built by start(), even when that set was not started.
     */
    private var instruction: AnimatorSet? = null

    private var onCompletionListener: OnCompletionListener? = null

    init {
        orientation = VERTICAL
    }

    /**
     * Receives a fresh AnimatorSet that already has this view as its listener. If no child
     * animations are added, the set is not started.
     */
    protected abstract fun createAnimation(instruction: AnimatorSet, animationViewData: T)

    /**
     * Called after the canvas is emptied and both tips are hidden, so any views or tips the
     * subclass wants must be added here again.
     */
    protected abstract fun createAnimationViews(animationViewData: T)

    /**
     * Gives the object a fresh view ID and adds it as GONE; start() resets every AnimatableObject
     * in the canvas before playing.
     */
    fun addAnimatableObject(animatableObject: AnimatableObject) {
        animatableObject.id = generateViewId()
        animatableObject.visibility = GONE
        binding.instructionCanvas.addView(animatableObject)
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    /**
     * Only fires for a set that was actually started. stop() removes this listener before
     * cancelling, so stopping does not report completion.
     */
    override fun onAnimationEnd(animation: Animator) {
        onCompletionListener?.onCompletion()
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val oldWidth = measuredWidth
        val oldHeight = measuredHeight

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // Restarts only when the set has started and both width and height changed; a change in
        // just one dimension leaves it running.
        instruction?.let { instruction ->
            if (instruction.isStarted && oldWidth != measuredWidth && oldHeight != measuredHeight) {
                start()
            }
        }
    }

    fun setAnimationViewData(animationViewData: T) {
        this.animationViewData = animationViewData

        animationViewData.uiResources.let { uiResources ->
            binding.tvTopTip.also {
                it.setTextColor(uiResources.get(it.context, TEXT_COLOR))
                it.visibility = GONE
            }

            binding.tvBottomTip.also {
                it.setTextColor(uiResources.get(it.context, TEXT_COLOR))
                it.visibility = GONE
            }
        }

        // Removes earlier objects so that repeated calls do not stack views.
        binding.instructionCanvas.removeAllViews()
        createAnimationViews(animationViewData)
    }

    protected fun setBottomTip(@StringRes stringId: Int) {
        binding.tvBottomTip.setText(stringId)
        binding.tvBottomTip.visibility = VISIBLE
    }

    fun setOnCompletionListener(listener: OnCompletionListener?) {
        onCompletionListener = listener
    }

    protected fun setTopTip(@StringRes stringId: Int) {
        binding.tvTopTip.setText(stringId)
        binding.tvTopTip.visibility = VISIBLE
    }

    open fun start() {
        animationViewData?.let { animationViewData ->
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                stop()
                binding.instructionCanvas.children.forEach {
                    if (it is AnimatableObject) it.reset()
                }
                instruction = AnimatorSet().apply {
                    addListener(this@InstructionView)
                    createAnimation(this, animationViewData)
                }.also { instruction ->
                    // Only start when system animations are not switched off
                    if (Settings.Global.getFloat(
                            context.contentResolver,
                            Settings.Global.ANIMATOR_DURATION_SCALE,
                            -1f
                        ).let { it == -1f || it > 0 } && instruction.childAnimations.isNotEmpty()
                    )
                        // With a duration scale of 0, or a set with no children, the set is stored
                        // but never started, so onCompletion never fires.
                        instruction.start()
                }
            } else {
                // Removes itself on its first call, so it runs once. It uses the animationViewData
                // captured here, even if new data is set in the meantime.
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View, left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                    ) {
                        v.removeOnLayoutChangeListener(this)
                        stop()
                        binding.instructionCanvas.children.forEach {
                            if (it is AnimatableObject) it.reset()
                        }
                        instruction = AnimatorSet().apply {
                            addListener(this@InstructionView)
                            createAnimation(this, animationViewData)
                        }.also { instruction ->
                            if (Settings.Global.getFloat(
                                    context.contentResolver,
                                    Settings.Global.ANIMATOR_DURATION_SCALE,
                                    -1f
                                ).let { it == -1f || it > 0 } && instruction.childAnimations.isNotEmpty()
                            )
                                // Same condition as the immediate path: -1 is the fallback for a
                                // missing setting and counts as animations enabled.
                                instruction.start()
                        }
                    }
                })
            }
        }
    }

    fun stop() {
        // Listeners are removed first so the cancel cannot reach onAnimationEnd and report
        // completion.
        instruction?.removeAllListeners()
        instruction?.cancel()
    }
}
