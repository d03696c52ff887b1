/*
 * Sets up a document view with passport covers. Construction sets an initial image width of 0.4,
 * and init() adds the passport front and back drawables from the UI resources after the base
 * initialization.
 */
package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.getPassportBackDrawable
import com.pelmelin.core.utils.getPassportFrontDrawable

open class AnimatablePassport @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AnimatableDocument(context, attrs, defStyleAttr) {
    init {
        setInitialImageWidthPercentage(0.4f)
    }

    override fun init(uiResources: UIResources) {
        super.init(uiResources)

        setInitialFrontImageDrawable(
            getPassportFrontDrawable(context, uiResources)
        )
        setInitialBackImageDrawable(getPassportBackDrawable(context, uiResources), true)
    }
}
