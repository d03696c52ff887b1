/*
 * Binds the frame camera screen, a MotionLayout root that holds a default camera screen, a help
 * view and a child bound through ViewIdCameraBinding. bind casts the root first, then finds each
 * child in turn, binding defaultCameraView and idCameraView through their own binding classes as
 * soon as each is found.
 */
package com.wellenix.cameracontroller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellenix.cameracontroller.R;
import com.wellenix.cameracontroller.view.FrameCameraHelpView;

public final class ViewFrameCameraBinding implements ViewBinding {
    public final MotionLayout cameraMotionLayout;
    public final ViewDefaultCameraBinding defaultCameraView;
    public final FrameCameraHelpView helpView;
    public final ViewIdCameraBinding idCameraView;
    private final MotionLayout rootView;

    private ViewFrameCameraBinding(MotionLayout motionLayout, MotionLayout cameraMotionLayout, @NonNull ViewDefaultCameraBinding defaultCameraView, @NonNull FrameCameraHelpView helpView, @NonNull ViewIdCameraBinding idCameraView) {
        this.rootView = motionLayout;
        this.cameraMotionLayout = cameraMotionLayout;
        this.defaultCameraView = defaultCameraView;
        this.helpView = helpView;
        this.idCameraView = idCameraView;
    }

    @NonNull
    @Override
    public MotionLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ViewFrameCameraBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewFrameCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.view_frame_camera, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static ViewFrameCameraBinding bind(@NonNull View view) {
        // Casting before any lookup means a root that is not a MotionLayout fails with
        // ClassCastException before any child is checked.
        MotionLayout motionLayout = (MotionLayout) view;
        int id = R.id.defaultCameraView;
        View defaultCameraView = ViewBindings.findChildViewById(view, id);
        if (defaultCameraView != null) {
            // Bound immediately after it is found, so a missing child inside the default camera
            // screen throws from ViewDefaultCameraBinding.bind before helpView or idCameraView are
            // looked up.
            ViewDefaultCameraBinding viewDefaultCameraBinding = ViewDefaultCameraBinding.bind(defaultCameraView);
            id = R.id.helpView;
            FrameCameraHelpView frameCameraHelpView = ViewBindings.findChildViewById(view, id);
            if (frameCameraHelpView != null) {
                id = R.id.idCameraView;
                View idCameraView = ViewBindings.findChildViewById(view, id);
                if (idCameraView != null) {
                    ViewIdCameraBinding viewIdCameraBinding = ViewIdCameraBinding.bind(idCameraView);
                    // The same MotionLayout is passed as both root and cameraMotionLayout, so both
                    // fields point to one object.
                    return new ViewFrameCameraBinding(motionLayout, motionLayout, viewDefaultCameraBinding, frameCameraHelpView, viewIdCameraBinding);
                }
            }
        }
        // id holds the last id tried, so the first missing of defaultCameraView, helpView and
        // idCameraView is the one named.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

}
