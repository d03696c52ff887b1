/*
 * Turns the fragment_bounds_editor layout into a typed holder of its LinearLayout root, two
 * MaterialButtons, an ImageView and a FrameLayout. inflate builds the tree and optionally attaches
 * it to a parent before handing the root to bind. bind looks up each child by ID in a fixed order
 * and builds the holder only when every lookup succeeds. The first failed lookup ends binding with
 * a NullPointerException naming that ID.
 */
package com.wellenix.mjcs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.wellenix.mjcs.R;

public final class FragmentBoundsEditorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton btnRetry;

    @NonNull
    public final MaterialButton btnSubmit;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final FrameLayout previewFrame;

    private FragmentBoundsEditorBinding(@NonNull LinearLayout rootView,
                                        @NonNull MaterialButton btnRetry, @NonNull MaterialButton btnSubmit,
                                        @NonNull ImageView logoImage, @NonNull FrameLayout previewFrame) {
        this.rootView = rootView;
        this.btnRetry = btnRetry;
        this.btnSubmit = btnSubmit;
        this.logoImage = logoImage;
        this.previewFrame = previewFrame;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentBoundsEditorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentBoundsEditorBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent supplies layout parameters only and addView attaches afterwards, so parent must
        // be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_bounds_editor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentBoundsEditorBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        // Lookups run in field order. With both btnSubmit and previewFrame missing, id still holds
        // the btnSubmit ID when the block is left, so the message names btnSubmit.
        missingId: {
            id = R.id.btnRetry;
            // The lookup matches on ID alone and the typed assignment casts, so a view of another
            // type under this ID throws ClassCastException rather than breaking out.
            MaterialButton btnRetry = ViewBindings.findChildViewById(rootView, id);
            if (btnRetry == null) {
                break missingId;
            }

            id = R.id.btnSubmit;
            MaterialButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
            if (btnSubmit == null) {
                break missingId;
            }

            id = R.id.logoImage;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            id = R.id.previewFrame;
            FrameLayout previewFrame = ViewBindings.findChildViewById(rootView, id);
            if (previewFrame == null) {
                break missingId;
            }

            // Needs a LinearLayout root; another root type throws ClassCastException.
            return new FragmentBoundsEditorBinding((LinearLayout) rootView, btnRetry, btnSubmit,
                    logoImage, previewFrame);
        }
        // For example, "Missing required view with ID: com.wellenix.mjcs:id/btnRetry" when the
        // first lookup fails.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
