package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet
import com.pelmelin.core.configuration.UIResources

/**
 * A document in the instruction animations. A document whose machine readable zone is turned
 * round on its back (an ID card turned over top to bottom) shows its back upside down.
 */
abstract class AnimatableDocument(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AnimatableObject(context, attrs, defStyleAttr) {

    private var mrzRound = false

    fun setInitialBackImageResource(imageResource: Int, mirror: Boolean = false, isMRZRound: Boolean = false) {
        setInitialBackImageResource(imageResource, mirror)
        mrzRound = isMRZRound
    }

    /**
     * The back image is set again after init, so a document set up anew starts unturned.
     */
    override fun init(uiResources: UIResources) {
        super.init(uiResources)
        mrzRound = false
    }

    override fun reset() {
        super.reset()
        backImage.rotation = if (mrzRound) 180f else 0f
    }
}
