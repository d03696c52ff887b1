/*
 * Turns the fragment_liveness_upload layout into a typed holder of an upload button, a completion
 * animation, a progress bar, two text views and a title container, plus the ConstraintLayout root.
 * inflate builds the tree and optionally attaches it to a parent. bind then takes the root itself
 * as livenessStartParent and looks up the six children by ID in field order. The holder is built
 * only if every lookup succeeds; the first failure throws a NullPointerException naming that ID.
 */
package com.wellenix.mjcs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.wellenix.mjcs.R;

public final class FragmentLivenessUploadBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The same object as the root returned by getRoot, not a separate child.
     */
    @NonNull
    public final ConstraintLayout livenessStartParent;

    @NonNull
    public final MaterialButton livenessUploadButton;

    @NonNull
    public final LottieAnimationView livenessUploadCompleteAnimation;

    @NonNull
    public final ContentLoadingProgressBar livenessUploadProgressBar;

    @NonNull
    public final TextView textViewLivenessUploadSubTitle;

    @NonNull
    public final TextView textViewLivenessUploadTitle;

    @NonNull
    public final LinearLayout uploadTitleContainer;

    /**
     * Several parameters share a type, such as the two TextViews, so swapped arguments compile and
     * bind the wrong view.
     */
    private FragmentLivenessUploadBinding(@NonNull ConstraintLayout rootView,
                                          @NonNull ConstraintLayout livenessStartParent,
                                          @NonNull MaterialButton livenessUploadButton,
                                          @NonNull LottieAnimationView livenessUploadCompleteAnimation,
                                          @NonNull ContentLoadingProgressBar livenessUploadProgressBar,
                                          @NonNull TextView textViewLivenessUploadSubTitle,
                                          @NonNull TextView textViewLivenessUploadTitle,
                                          @NonNull LinearLayout uploadTitleContainer) {
        this.rootView = rootView;
        this.livenessStartParent = livenessStartParent;
        this.livenessUploadButton = livenessUploadButton;
        this.livenessUploadCompleteAnimation = livenessUploadCompleteAnimation;
        this.livenessUploadProgressBar = livenessUploadProgressBar;
        this.textViewLivenessUploadSubTitle = textViewLivenessUploadSubTitle;
        this.textViewLivenessUploadTitle = textViewLivenessUploadTitle;
        this.uploadTitleContainer = uploadTitleContainer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLivenessUploadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLivenessUploadBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent supplies layout parameters only and addView attaches afterwards, so parent must
        // be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_liveness_upload, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLivenessUploadBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        missingId: {
            // Taken by casting the root rather than by lookup, because findChildViewById searches
            // only the root's descendants and would not match the root's own ID. This step never
            // sets id, so it can never be the ID named in the exception. A root that is not a
            // ConstraintLayout throws ClassCastException here.
            ConstraintLayout livenessStartParent = (ConstraintLayout) rootView;

            id = R.id.livenessUploadButton;
            MaterialButton livenessUploadButton = ViewBindings.findChildViewById(rootView, id);
            if (livenessUploadButton == null) {
                break missingId;
            }

            id = R.id.livenessUploadCompleteAnimation;
            // Like each lookup here, this matches on ID alone and the typed assignment casts. A
            // view of another type under the ID therefore throws ClassCastException instead of
            // breaking out.
            LottieAnimationView livenessUploadCompleteAnimation = ViewBindings.findChildViewById(rootView, id);
            if (livenessUploadCompleteAnimation == null) {
                break missingId;
            }

            id = R.id.livenessUploadProgressBar;
            ContentLoadingProgressBar livenessUploadProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (livenessUploadProgressBar == null) {
                break missingId;
            }

            id = R.id.textViewLivenessUploadSubTitle;
            TextView textViewLivenessUploadSubTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewLivenessUploadSubTitle == null) {
                break missingId;
            }

            // Checked after the subtitle, so when both text views are missing the message names
            // textViewLivenessUploadSubTitle.
            id = R.id.textViewLivenessUploadTitle;
            TextView textViewLivenessUploadTitle = ViewBindings.findChildViewById(rootView, id);
            if (textViewLivenessUploadTitle == null) {
                break missingId;
            }

            id = R.id.uploadTitleContainer;
            LinearLayout uploadTitleContainer = ViewBindings.findChildViewById(rootView, id);
            if (uploadTitleContainer == null) {
                break missingId;
            }

            // rootView is passed twice, once as the root and once as livenessStartParent, so both
            // fields refer to one view.
            return new FragmentLivenessUploadBinding((ConstraintLayout) rootView,
                    livenessStartParent, livenessUploadButton, livenessUploadCompleteAnimation,
                    livenessUploadProgressBar, textViewLivenessUploadSubTitle,
                    textViewLivenessUploadTitle, uploadTitleContainer);
        }
        // The message reads like "Missing required view with ID:
        // com.wellenix.mjcs:id/uploadTitleContainer" when only the last view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
