/*
 * Turns the activity_fragment layout into a typed holder of its views. inflate builds the tree and
 * optionally attaches it to a parent, then bind looks up the one required FrameLayout child by ID
 * and wraps it with the root. A missing child makes bind throw a NullPointerException naming the
 * ID instead of returning a holder.
 */
package com.wellenix.mjcs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellenix.mjcs.R;

public final class ActivityFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Set only by bind after its lookup succeeds, so it is never null on a returned holder.
     */
    @NonNull
    public final FrameLayout rootLayout;

    private ActivityFragmentBinding(@NonNull ConstraintLayout rootView,
                                    @NonNull FrameLayout rootLayout) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater gets parent only to build layout parameters, with attach off, and addView
     * attaches afterwards; parent must be non-null when attachToParent is true.
     */
    @NonNull
    public static ActivityFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityFragmentBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        missingId: {
            id = R.id.rootLayout;
            FrameLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
            if (rootLayout == null) {
                break missingId;
            }

            // Needs the layout's root to be a ConstraintLayout; another root type throws
            // ClassCastException here.
            return new ActivityFragmentBinding((ConstraintLayout) rootView, rootLayout);
        }
        // The message reads like "Missing required view with ID: com.wellenix.mjcs:id/rootLayout".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
