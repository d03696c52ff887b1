/*
 * Shows one bitmap on its own screen. Callers build the bundle with arguments(), which holds the
 * bitmap and a string resource id. onViewCreated reads them back into the image view and gives it
 * a fixed transition name, so a shared-element transition can end on it.
 */
package com.pelmelin.core.fragments

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import com.pelmelin.core.R

/**
 * A result image on a screen of its own; back returns to the result page.
 */
class ImageFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.readid_fragment_image, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment was created without a bundle, so it must be
        // opened with one built by arguments().
        val arguments = requireArguments()
        ViewCompat.requireViewById<ImageView>(view, R.id.tivImage).apply {
            transitionName = TRANSITION_NAME
            @Suppress("DEPRECATION")
            setImageBitmap(arguments.getParcelable(ARGUMENT_IMAGE))
            // The description travels as a resource id and is turned into text only here.
            contentDescription = getString(arguments.getInt(ARGUMENT_DESCRIPTION))
        }
    }

    companion object {
        /** The shared-element name BaseActivity moves a tapped image under. */
        private const val TRANSITION_NAME = "transition_name_image"
        private const val ARGUMENT_IMAGE = "image"
        private const val ARGUMENT_DESCRIPTION = "description"

        /**
         * A Bitmap is Parcelable, so it goes into the bundle as it is.
         */
        fun arguments(image: Bitmap, @StringRes description: Int) =
            bundleOf(ARGUMENT_IMAGE to image, ARGUMENT_DESCRIPTION to description)
    }
}
