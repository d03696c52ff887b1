/*
 * Shows a scaled animatable document for several identity-card types, choosing the front and back
 * drawables from the given document type. No images are set at construction; they are chosen only
 * when the two-argument init runs. That init first calls the one-argument init with the UI
 * resources, then sets the images.
 */
package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet
import com.pelmelin.core.R
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources

class AnimatableIdentityCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ScaledAnimatableDocument(context, attrs, defStyleAttr) {

    fun init(
        uiResources: UIResources,
        internalDocumentType: InternalDocumentType
    ) {
        init(uiResources)
        // Any type other than the three listed leaves the images unchanged and raises no error.
        when (internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1 -> {
                setInitialFrontImageResource(R.drawable.readid_svg_identity_card_front)
                // Only the TD1 back image is set with isMRZRound = true; the other back images use
                // the setter's default.
                setInitialBackImageResource(R.drawable.readid_svg_identity_card_back, isMRZRound = true)
            }
            InternalDocumentType.IDENTITY_CARD_TD2 -> {
                setInitialFrontImageResource(R.drawable.readid_svg_identity_card_td2_front)
                setInitialBackImageResource(R.drawable.readid_svg_identity_card_td2_back)
            }
            InternalDocumentType.CNIS -> {
                setInitialFrontImageResource(R.drawable.readid_svg_cnis_front)
                setInitialBackImageResource(R.drawable.readid_svg_cnis_back)
            }
            else -> {
                // No operation
            }
        }
    }
}
