/*
 * View binding for the NFC animation layout. bind looks up the one required child, animationView,
 * under the given root and wraps both. When the child is absent, it throws with the child's
 * resource name.
 */
package com.pelmelin.nfc.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.core.components.AnimationView;
import com.pelmelin.nfc.R;

/**
 * Binds R.layout.fragment_nfc_animation, included by fragment_nfc as its animation child.
 */
public final class FragmentNfcAnimationBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AnimationView animationView;

    private FragmentNfcAnimationBinding(@NonNull LinearLayout rootView,
                                        @NonNull AnimationView animationView) {
        this.rootView = rootView;
        this.animationView = animationView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNfcAnimationBinding bind(@NonNull View rootView) {
        int id = R.id.animationView;
        AnimationView animationView = ViewBindings.findChildViewById(rootView, id);
        if (animationView == null) {
            // getResourceName gives the package:type/name form, so the message names the missing
            // view rather than a bare number.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast requires the layout's root to be a LinearLayout; any other root type fails here
        // with ClassCastException.
        return new FragmentNfcAnimationBinding((LinearLayout) rootView, animationView);
    }
}
