/*
 * Binds a camera preview layout whose root is a CameraView and which must contain a border view
 * and a focus view. inflate creates the layout and optionally adds it to the parent, then bind
 * looks both children up in order and builds the binding only when both exist.
 */
package com.wellenix.cameracontroller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellenix.cameracontroller.R;

import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

public final class CameraViewBinding implements ViewBinding {
    public final View boarder;
    public final FocusView fotoapparatFocusView;
    @NonNull
    private final CameraView rootView;

    private CameraViewBinding(@NonNull CameraView cameraView, @NonNull View boarder, @NonNull FocusView focusView) {
        this.rootView = cameraView;
        this.boarder = boarder;
        this.fotoapparatFocusView = focusView;
    }

    @NonNull
    @Override
    public CameraView getRoot() {
        return this.rootView;
    }

    @NonNull
    public static CameraViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CameraViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View view = inflater.inflate(R.layout.camera_view, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }

    @NonNull
    public static CameraViewBinding bind(@NonNull View view) {
        // id always holds the last id looked up, so the exception below names whichever child was
        // missing first; if both are missing, only boarder is reported.
        int id = R.id.boarder;
        View boarder = ViewBindings.findChildViewById(view, id);
        if (boarder != null) {
            id = R.id.fotoapparatFocusView;
            FocusView focusView = ViewBindings.findChildViewById(view, id);
            if (focusView != null) {
                // The root itself is cast, so a root that is not a CameraView throws
                // ClassCastException even when both children exist.
                return new CameraViewBinding((CameraView) view, boarder, focusView);
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

}
