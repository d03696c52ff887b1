/*
 * Provides typed access to a layout consisting of a single image view at its root. inflate builds
 * the view unattached, attaches it to the parent only when asked, and then calls bind, which casts
 * the root and wraps it.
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

public final class PassportTemplateBinding implements ViewBinding {
    private final AppCompatImageView rootView;

    private PassportTemplateBinding(AppCompatImageView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public AppCompatImageView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static PassportTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PassportTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the return value is the inflated root, not the parent;
        // attachToParent true needs a non-null parent for the addView below.
        View view = inflater.inflate(R.layout.passport_template, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static PassportTemplateBinding bind(@NonNull View view) {
        if (view != null) {
            // The cast fails with ClassCastException when the root is some view other than an
            // AppCompatImageView.
            return new PassportTemplateBinding((AppCompatImageView) view);
        }
        throw new NullPointerException("rootView");
    }

}
