/*
 * Turns the fragment_liveness layout into a typed holder of its ConstraintLayout root, two
 * FrameLayouts and a LivenessView. inflate builds the tree and optionally attaches it to a parent.
 * bind then looks up the three children by ID in that order and builds the holder only if all are
 * found; otherwise it throws a NullPointerException naming the first missing ID.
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
import com.wellenix.mjcs.liveness.view.LivenessView;

public final class FragmentLivenessBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Non-null on any holder that bind returns.
     */
    @NonNull
    public final FrameLayout fragmentActions;

    @NonNull
    public final FrameLayout fragmentCamera;

    /**
     * A custom view type. Its lookup checks only the ID and the typed assignment casts, so another
     * view type under this ID throws ClassCastException.
     */
    @NonNull
    public final LivenessView livenessView;

    private FragmentLivenessBinding(@NonNull ConstraintLayout rootView,
                                    @NonNull FrameLayout fragmentActions,
                                    @NonNull FrameLayout fragmentCamera, @NonNull LivenessView livenessView) {
        this.rootView = rootView;
        this.fragmentActions = fragmentActions;
        this.fragmentCamera = fragmentCamera;
        this.livenessView = livenessView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLivenessBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLivenessBinding inflate(@NonNull LayoutInflater inflater,
                                                  @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent supplies layout parameters only and addView attaches afterwards, so parent must
        // be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_liveness, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLivenessBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        // With fragmentActions present but fragmentCamera and livenessView both missing, the break
        // leaves id at fragmentCamera, so only that ID is reported.
        missingId: {
            id = R.id.fragmentActions;
            FrameLayout fragmentActions = ViewBindings.findChildViewById(rootView, id);
            if (fragmentActions == null) {
                break missingId;
            }

            id = R.id.fragmentCamera;
            FrameLayout fragmentCamera = ViewBindings.findChildViewById(rootView, id);
            if (fragmentCamera == null) {
                break missingId;
            }

            id = R.id.livenessView;
            LivenessView livenessView = ViewBindings.findChildViewById(rootView, id);
            if (livenessView == null) {
                break missingId;
            }

            // Needs a ConstraintLayout root; another root type throws ClassCastException.
            return new FragmentLivenessBinding((ConstraintLayout) rootView, fragmentActions,
                    fragmentCamera, livenessView);
        }
        // For example, "Missing required view with ID: com.wellenix.mjcs:id/livenessView" when that
        // view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
