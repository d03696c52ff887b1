/*
 * Gives typed access to a layout whose root is a single image view. Both inflate overloads end in
 * bind, which only checks and casts the root, so a view inflated elsewhere can be wrapped by
 * calling bind alone.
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

public final class A4TemplateBinding implements ViewBinding {
    private final AppCompatImageView rootView;

    private A4TemplateBinding(AppCompatImageView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public AppCompatImageView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static A4TemplateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static A4TemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes inflate return the layout root rather than the
        // parent, while the parent still supplies layout parameters.
        View view = inflater.inflate(R.layout.a4_template, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static A4TemplateBinding bind(@NonNull View view) {
        if (view != null) {
            // A root that is not an AppCompatImageView fails here with ClassCastException.
            return new A4TemplateBinding((AppCompatImageView) view);
        }
        throw new NullPointerException("rootView");
    }
}
