/*
 * Gives typed access to a layout made of one image view as its root. inflate creates it
 * unattached, adds it to the parent only on request, and passes it to bind, which casts the root
 * and builds the binding.
 */
package com.wellenix.cameracontroller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import com.wellenix.cameracontroller.R;

public final class FaceTemplateBinding implements ViewBinding {
    private final AppCompatImageView rootView;

    private FaceTemplateBinding(AppCompatImageView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public AppCompatImageView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FaceTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FaceTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so the returned view is the layout root; addView below then
        // needs a non-null parent when attachToParent is true.
        View view = inflater.inflate(R.layout.face_template, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FaceTemplateBinding bind(@NonNull View view) {
        if (view != null) {
            // The cast throws ClassCastException if the root is not an AppCompatImageView.
            return new FaceTemplateBinding((AppCompatImageView) view);
        }
        throw new NullPointerException("rootView");
    }

}
