/*
 * Wraps the activity_livneness_scanner layout, which exposes only its ConstraintLayout root.
 * inflate builds the tree and optionally attaches it to a parent, and bind checks and casts the
 * root without looking up any child.
 */
package com.wellenix.mjcs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.wellenix.mjcs.R;

public final class ActivityLivnenessScannerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    private ActivityLivnenessScannerBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLivnenessScannerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLivnenessScannerBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater sees parent only for layout parameters and addView does the attaching, so
        // parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_livneness_scanner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLivnenessScannerBinding bind(@NonNull View rootView) {
        // Casting null succeeds in Java, so without this guard a null root would give a holder
        // whose getRoot returns null; the message is just the parameter name.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new ActivityLivnenessScannerBinding((ConstraintLayout) rootView);
    }
}
