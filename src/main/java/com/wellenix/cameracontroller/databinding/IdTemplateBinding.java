/*
 * Wraps a layout whose only view is its image view root. The inflate overloads inflate without
 * attaching, add the view to the parent when asked, and finish in bind, which casts the root into
 * the binding.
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

public final class IdTemplateBinding implements ViewBinding {
    private final AppCompatImageView rootView;

    private IdTemplateBinding(AppCompatImageView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    @Override
    public AppCompatImageView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static IdTemplateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IdTemplateBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps the inflated root as the return value; the explicit addView that
        // follows needs a non-null parent.
        View view = inflater.inflate(R.layout.id_template, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static IdTemplateBinding bind(@NonNull View view) {
        if (view != null) {
            // Any root type other than AppCompatImageView makes this cast throw
            // ClassCastException.
            return new IdTemplateBinding((AppCompatImageView) view);
        }
        throw new NullPointerException("rootView");
    }

}
