/*
 * View binding for the NFC screen. inflate creates the layout unattached and binds it. bind finds
 * the two included children and binds each with its own binding class, so a view missing in any of
 * the three layouts fails at bind time. The root serves both as getRoot and as vsAnimationVsRead.
 */
package com.pelmelin.nfc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.nfc.R;

/**
 * Binds R.layout.fragment_nfc: the ViewAnimator root vsAnimationVsRead with the animation child
 * (index 0) and the read child nfcFragment (index 1).
 */
public final class FragmentNfcBinding implements ViewBinding {
    @NonNull
    private final ViewAnimator rootView;

    @NonNull
    public final FragmentNfcAnimationBinding animation;

    @NonNull
    public final FragmentNfcReadBinding nfcFragment;

    @NonNull
    public final ViewAnimator vsAnimationVsRead;

    private FragmentNfcBinding(@NonNull ViewAnimator rootView,
                               @NonNull FragmentNfcAnimationBinding animation,
                               @NonNull FragmentNfcReadBinding nfcFragment) {
        this.rootView = rootView;
        this.animation = animation;
        this.nfcFragment = nfcFragment;
        // vsAnimationVsRead is the root itself, so changing its displayed child switches between
        // the animation and the read views.
        this.vsAnimationVsRead = rootView;
    }

    @Override
    @NonNull
    public ViewAnimator getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNfcBinding inflate(@NonNull LayoutInflater inflater,
                                             @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating unattached keeps the returned view the layout root, with layout params taken
        // from parent; attachToParent true needs a non-null parent for the addView below.
        View root = inflater.inflate(R.layout.fragment_nfc, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentNfcBinding bind(@NonNull View rootView) {
        int id;
        // A missing child breaks out of this labelled block with id still holding the id that
        // failed, which the code after the block turns into the exception.
        missingId: {
            id = R.id.animation;
            View animation = ViewBindings.findChildViewById(rootView, id);
            if (animation == null) {
                break missingId;
            }
            id = R.id.nfcFragment;
            View nfcFragment = ViewBindings.findChildViewById(rootView, id);
            if (nfcFragment == null) {
                break missingId;
            }
            // The nested bind calls check the included layouts' own children and throw with the id
            // of a view missing there.
            return new FragmentNfcBinding((ViewAnimator) rootView,
                    FragmentNfcAnimationBinding.bind(animation), FragmentNfcReadBinding.bind(nfcFragment));
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
