/*
 * Binds the camera fragment layout, a ConstraintLayout root holding one FrameCameraView. inflate
 * creates the layout, optionally attaches it, and hands it to bind, which requires the
 * FrameCameraView child and otherwise throws a NullPointerException naming its resource id.
 */
package com.wellenix.cameracontroller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellenix.cameracontroller.R;
import com.wellenix.cameracontroller.view.FrameCameraView;

public final class FragmentCameraBinding implements ViewBinding {
    public final FrameCameraView frameCameraView;
    public final ConstraintLayout mainCameraLayout;
    @NonNull
    private final ConstraintLayout rootView;

    private FragmentCameraBinding(@NonNull ConstraintLayout constraintLayout, @NonNull FrameCameraView frameCameraView, @NonNull ConstraintLayout mainCameraLayout) {
        this.rootView = constraintLayout;
        this.frameCameraView = frameCameraView;
        this.mainCameraLayout = mainCameraLayout;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the layout root itself; attaching happens in
        // the next step, which requires a non-null parent.
        View view = inflater.inflate(R.layout.fragment_camera, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static FragmentCameraBinding bind(@NonNull View view) {
        int id = R.id.frameCameraView;
        FrameCameraView frameCameraView = ViewBindings.findChildViewById(view, id);
        if (frameCameraView != null) {
            // The root is passed twice: mainCameraLayout is the same object as getRoot(), not a
            // separate child lookup.
            return new FragmentCameraBinding((ConstraintLayout) view, frameCameraView, (ConstraintLayout) view);
        }

        // getResourceName turns the id into its package:type/entry name, so the message points at
        // the missing frameCameraView element.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

}
