/*
 * Binds the default camera screen: a ConstraintLayout root with title and subtitle text, capture,
 * cancel, facing, flash and info controls, a logo, two guidelines, popup and template containers,
 * and an embedded camera preview layout. bind looks up all fifteen children in a fixed order and
 * stops at the first one that is missing, throwing a NullPointerException that names its id. The
 * embedded preview is itself bound through CameraViewBinding, so that layout's own required
 * children are checked as part of this bind.
 */
package com.wellenix.cameracontroller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellenix.cameracontroller.R;

public final class ViewDefaultCameraBinding implements ViewBinding {
    public final TextView cameraViewSubtitle;
    public final LinearLayout cameraViewTextGroup;
    public final TextView cameraViewTitle;
    public final AppCompatImageView cancelButton;
    public final Button captureButton;
    public final AppCompatImageView defaultCameraLogoImageView;
    public final AppCompatImageView facingButton;
    public final AppCompatImageView flashButton;
    /**
     * Holds a nested binding rather than a view; the preview's CameraView is its getRoot(), and
     * its border and focus views are reached through it.
     */
    public final CameraViewBinding fotoapparatCamera;
    /**
     * Guidelines are bound like any other child, so removing one from the layout makes bind fail
     * even though it only positions other views.
     */
    public final Guideline guideline;
    public final Guideline guideline2;
    public final AppCompatImageView infoButton;
    public final FrameLayout popupContainerView;
    public final TextView popupText;
    public final FrameLayout templateContainerView;
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Takes every child already found and non-null; it is private so bind is the only path that
     * creates an instance.
     */
    private ViewDefaultCameraBinding(@NonNull ConstraintLayout constraintLayout, @NonNull TextView cameraViewSubtitle, @NonNull LinearLayout cameraViewTextGroup, @NonNull TextView cameraViewTitle, @NonNull AppCompatImageView cancelButton, @NonNull Button captureButton, @NonNull AppCompatImageView defaultCameraLogoImageView, @NonNull AppCompatImageView facingButton, @NonNull AppCompatImageView flashButton, @NonNull CameraViewBinding cameraViewBinding, @NonNull Guideline guideline, @NonNull Guideline guideline2, @NonNull AppCompatImageView infoButton, @NonNull FrameLayout popupContainerView, @NonNull TextView popupText, @NonNull FrameLayout templateContainerView) {
        this.rootView = constraintLayout;
        this.cameraViewSubtitle = cameraViewSubtitle;
        this.cameraViewTextGroup = cameraViewTextGroup;
        this.cameraViewTitle = cameraViewTitle;
        this.cancelButton = cancelButton;
        this.captureButton = captureButton;
        this.defaultCameraLogoImageView = defaultCameraLogoImageView;
        this.facingButton = facingButton;
        this.flashButton = flashButton;
        this.fotoapparatCamera = cameraViewBinding;
        this.guideline = guideline;
        this.guideline2 = guideline2;
        this.infoButton = infoButton;
        this.popupContainerView = popupContainerView;
        this.popupText = popupText;
        this.templateContainerView = templateContainerView;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ViewDefaultCameraBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewDefaultCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached so the returned view is its root, and addView below
        // needs a non-null parent when attachToParent is true.
        View view = inflater.inflate(R.layout.view_default_camera, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ViewDefaultCameraBinding bind(@NonNull View view) {
        // Declared outside the labeled block so that, after a break, it still holds the id whose
        // lookup failed, for the message below.
        int id;
        // Leaving this block early means the child view with the current id is missing.
        missingView:
        {
            // Lookups run in constructor argument order; a break on any of them skips every later
            // lookup, so only the first missing view is ever reported.
            id = R.id.cameraViewSubtitle;
            TextView cameraViewSubtitle = ViewBindings.findChildViewById(view, id);
            if (cameraViewSubtitle == null) {
                break missingView;
            }
            id = R.id.cameraViewTextGroup;
            LinearLayout cameraViewTextGroup = ViewBindings.findChildViewById(view, id);
            if (cameraViewTextGroup == null) {
                break missingView;
            }
            id = R.id.cameraViewTitle;
            TextView cameraViewTitle = ViewBindings.findChildViewById(view, id);
            if (cameraViewTitle == null) {
                break missingView;
            }
            id = R.id.cancelButton;
            AppCompatImageView cancelButton = ViewBindings.findChildViewById(view, id);
            if (cancelButton == null) {
                break missingView;
            }
            id = R.id.captureButton;
            Button captureButton = ViewBindings.findChildViewById(view, id);
            if (captureButton == null) {
                break missingView;
            }
            id = R.id.defaultCameraLogoImageView;
            AppCompatImageView defaultCameraLogoImageView = ViewBindings.findChildViewById(view, id);
            if (defaultCameraLogoImageView == null) {
                break missingView;
            }
            id = R.id.facingButton;
            AppCompatImageView facingButton = ViewBindings.findChildViewById(view, id);
            if (facingButton == null) {
                break missingView;
            }
            id = R.id.flashButton;
            AppCompatImageView flashButton = ViewBindings.findChildViewById(view, id);
            if (flashButton == null) {
                break missingView;
            }
            id = R.id.fotoapparatCamera;
            // Looked up as a plain View because only its binding is stored; the type of the
            // preview root is checked by the cast in CameraViewBinding.bind.
            View fotoapparatCamera = ViewBindings.findChildViewById(view, id);
            if (fotoapparatCamera == null) {
                break missingView;
            }
            // A missing border or focus view inside the preview throws from the nested bind and
            // leaves this method directly, so the label does not see it and the message names the
            // nested id, not fotoapparatCamera.
            CameraViewBinding cameraViewBinding = CameraViewBinding.bind(fotoapparatCamera);
            id = R.id.guideline;
            Guideline guideline = ViewBindings.findChildViewById(view, id);
            if (guideline == null) {
                break missingView;
            }
            id = R.id.guideline2;
            Guideline guideline2 = ViewBindings.findChildViewById(view, id);
            if (guideline2 == null) {
                break missingView;
            }
            id = R.id.infoButton;
            AppCompatImageView infoButton = ViewBindings.findChildViewById(view, id);
            if (infoButton == null) {
                break missingView;
            }
            id = R.id.popupContainerView;
            FrameLayout popupContainerView = ViewBindings.findChildViewById(view, id);
            if (popupContainerView == null) {
                break missingView;
            }
            id = R.id.popupText;
            TextView popupText = ViewBindings.findChildViewById(view, id);
            if (popupText == null) {
                break missingView;
            }
            id = R.id.templateContainerView;
            FrameLayout templateContainerView = ViewBindings.findChildViewById(view, id);
            if (templateContainerView == null) {
                break missingView;
            }
            // The root is cast only after all children are found, so a root that is not a
            // ConstraintLayout fails with ClassCastException at this point.
            return new ViewDefaultCameraBinding(
                    (ConstraintLayout) view,
                    cameraViewSubtitle,
                    cameraViewTextGroup,
                    cameraViewTitle,
                    cancelButton,
                    captureButton,
                    defaultCameraLogoImageView,
                    facingButton,
                    flashButton,
                    cameraViewBinding,
                    guideline,
                    guideline2,
                    infoButton,
                    popupContainerView,
                    popupText,
                    templateContainerView
            );
        }

        // Reached only by a break. For example, if popupText is the first missing child, id holds
        // R.id.popupText and the message ends with its resource name in package:id/popupText form.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

}
