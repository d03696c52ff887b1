/*
 * Wraps the root of the view_id_camera layout in an object with final, typed references to fifteen
 * required children, including a CameraView and a FocusView from the Fotoapparat library. inflate
 * creates the layout and always finishes by calling bind on its root. bind checks each id in turn
 * and returns a binding only when every view is present, or throws naming the first missing id.
 * After construction nothing changes; callers read the public fields directly.
 */
package com.wellenix.cameracontroller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.wellenix.cameracontroller.R;
import com.wellenix.cameracontroller.view.SilentSwitch;

import io.fotoapparat.view.CameraView;
import io.fotoapparat.view.FocusView;

public final class ViewIdCameraBinding implements ViewBinding {
  /**
   * The argument given to bind, cast to ConstraintLayout; getRoot hands back this exact object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView alertImage;

  @NonNull
  public final TextView autoCaptureText;

  @NonNull
  public final FrameLayout bannerViewContainer;

  @NonNull
  public final View bottomCameraView;

  @NonNull
  public final SilentSwitch cameraManualCaptureSwitch;

  @NonNull
  public final TextView cameraManualCaptureSwitchDescription;

  /**
   * Declared as Fotoapparat's CameraView, so the view under this id must be that class, or bind
   * fails on the assignment.
   */
  @NonNull
  public final CameraView idCamera;

  @NonNull
  public final View idCameraFrame;

  @NonNull
  public final Button idCaptureButton;

  @NonNull
  public final FocusView idFocusView;

  @NonNull
  public final TextView idHelpButtonText;

  /**
   * Typed more narrowly than alertImage: a plain ImageView carrying this id passes no check here
   * and causes a ClassCastException.
   */
  @NonNull
  public final AppCompatImageView idLogoImageView;

  @NonNull
  public final TextView instructionText;

  @NonNull
  public final LottieAnimationView lottieHelpAnimation;

  @NonNull
  public final LottieAnimationView lottieIdAnimation;

  /**
   * Only bind calls this, passing views already found non-null; keep its argument order in step
   * with that call, since swapping two TextViews or two LottieAnimationViews still compiles.
   */
  private ViewIdCameraBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView alertImage,
      @NonNull TextView autoCaptureText, @NonNull FrameLayout bannerViewContainer,
      @NonNull View bottomCameraView, @NonNull SilentSwitch cameraManualCaptureSwitch,
      @NonNull TextView cameraManualCaptureSwitchDescription, @NonNull CameraView idCamera,
      @NonNull View idCameraFrame, @NonNull Button idCaptureButton,
      @NonNull FocusView idFocusView, @NonNull TextView idHelpButtonText,
      @NonNull AppCompatImageView idLogoImageView, @NonNull TextView instructionText,
      @NonNull LottieAnimationView lottieHelpAnimation,
      @NonNull LottieAnimationView lottieIdAnimation) {
    this.rootView = rootView;
    this.alertImage = alertImage;
    this.autoCaptureText = autoCaptureText;
    this.bannerViewContainer = bannerViewContainer;
    this.bottomCameraView = bottomCameraView;
    this.cameraManualCaptureSwitch = cameraManualCaptureSwitch;
    this.cameraManualCaptureSwitchDescription = cameraManualCaptureSwitchDescription;
    this.idCamera = idCamera;
    this.idCameraFrame = idCameraFrame;
    this.idCaptureButton = idCaptureButton;
    this.idFocusView = idFocusView;
    this.idHelpButtonText = idHelpButtonText;
    this.idLogoImageView = idLogoImageView;
    this.instructionText = instructionText;
    this.lottieHelpAnimation = lottieHelpAnimation;
    this.lottieIdAnimation = lottieIdAnimation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached and without parent layout params; the caller must add getRoot to a container
   * itself.
   */
  @NonNull
  public static ViewIdCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewIdCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here so that inflate returns the layout root; a given parent is still
    // used to build its layout params.
    View root = inflater.inflate(R.layout.view_id_camera, parent, false);
    // When attachToParent is true, parent must not be null, because addView is invoked on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects the root of view_id_camera: the children are searched for under rootView, and the root
   * itself must be a ConstraintLayout.
   */
  @NonNull
  public static ViewIdCameraBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // Leaving the block by break skips the constructor call and goes straight to the error path;
    // the normal exit is the return at its end.
    missingId: {
      id = R.id.alertImage;
      // A matching id on a view of another class throws ClassCastException from this assignment instead
      // of the missing-view error.
      ImageView alertImage = ViewBindings.findChildViewById(rootView, id);
      if (alertImage == null) {
        break missingId;
      }

      id = R.id.autoCaptureText;
      TextView autoCaptureText = ViewBindings.findChildViewById(rootView, id);
      if (autoCaptureText == null) {
        break missingId;
      }

      // Typed as FrameLayout, so a container of another class under this id fails the cast.
      id = R.id.bannerViewContainer;
      FrameLayout bannerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (bannerViewContainer == null) {
        break missingId;
      }

      id = R.id.bottomCameraView;
      View bottomCameraView = ViewBindings.findChildViewById(rootView, id);
      if (bottomCameraView == null) {
        break missingId;
      }

      id = R.id.cameraManualCaptureSwitch;
      SilentSwitch cameraManualCaptureSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cameraManualCaptureSwitch == null) {
        break missingId;
      }

      id = R.id.cameraManualCaptureSwitchDescription;
      TextView cameraManualCaptureSwitchDescription = ViewBindings.findChildViewById(rootView, id);
      if (cameraManualCaptureSwitchDescription == null) {
        break missingId;
      }

      id = R.id.idCamera;
      CameraView idCamera = ViewBindings.findChildViewById(rootView, id);
      if (idCamera == null) {
        break missingId;
      }

      // A plain View, so any view class with this id satisfies the lookup.
      id = R.id.idCameraFrame;
      View idCameraFrame = ViewBindings.findChildViewById(rootView, id);
      if (idCameraFrame == null) {
        break missingId;
      }

      id = R.id.idCaptureButton;
      Button idCaptureButton = ViewBindings.findChildViewById(rootView, id);
      if (idCaptureButton == null) {
        break missingId;
      }

      id = R.id.idFocusView;
      FocusView idFocusView = ViewBindings.findChildViewById(rootView, id);
      if (idFocusView == null) {
        break missingId;
      }

      id = R.id.idHelpButtonText;
      TextView idHelpButtonText = ViewBindings.findChildViewById(rootView, id);
      if (idHelpButtonText == null) {
        break missingId;
      }

      id = R.id.idLogoImageView;
      AppCompatImageView idLogoImageView = ViewBindings.findChildViewById(rootView, id);
      if (idLogoImageView == null) {
        break missingId;
      }

      id = R.id.instructionText;
      TextView instructionText = ViewBindings.findChildViewById(rootView, id);
      if (instructionText == null) {
        break missingId;
      }

      id = R.id.lottieHelpAnimation;
      LottieAnimationView lottieHelpAnimation = ViewBindings.findChildViewById(rootView, id);
      if (lottieHelpAnimation == null) {
        break missingId;
      }

      id = R.id.lottieIdAnimation;
      LottieAnimationView lottieIdAnimation = ViewBindings.findChildViewById(rootView, id);
      if (lottieIdAnimation == null) {
        break missingId;
      }

      // The root cast happens only after all fifteen children are found, so a wrong root class
      // surfaces as a ClassCastException rather than as a missing-view error.
      return new ViewIdCameraBinding((ConstraintLayout) rootView, alertImage, autoCaptureText,
          bannerViewContainer, bottomCameraView, cameraManualCaptureSwitch,
          cameraManualCaptureSwitchDescription, idCamera, idCameraFrame, idCaptureButton,
          idFocusView, idHelpButtonText, idLogoImageView, instructionText, lottieHelpAnimation,
          lottieIdAnimation);
    }
    // id holds the last value set before the break, which is the first failed lookup in order; if
    // idCamera and instructionText are both missing, only idCamera is named.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name from getResourceName rather than the raw integer
    // id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
