/*
 * Gives typed access to the view_liveness layout, whose root is a MotionLayout. bind looks up six
 * child views by id and wraps the livenessIntroView subtree in its own ViewLivenessStartBinding.
 * It also reuses the root as livenessMotionLayout and passes everything to the private
 * constructor. The first missing id stops the process with an exception that names it, so a
 * returned binding always has every field set.
 */
package com.wellenix.mjcs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.wellenix.mjcs.R;
import com.wellenix.mjcs.liveness.view.LivenessFaceOutlineView;
import com.wellenix.mjcs.liveness.view.LivenessInstructionsView;

public final class ViewLivenessBinding implements ViewBinding {

  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final Button livenessCancelButton;

  @NonNull
  public final LivenessInstructionsView livenessErrorInstructionsView;

  @NonNull
  public final LivenessFaceOutlineView livenessFaceOutlineView;

  @NonNull
  public final LivenessInstructionsView livenessInstructionsView;

  /**
   * A nested binding, not a view: the views inside the intro subtree are reached through this
   * object's own fields.
   */
  @NonNull
  public final ViewLivenessStartBinding livenessIntroView;

  /**
   * The same object as rootView, exposed under this name as well as through getRoot.
   */
  @NonNull
  public final MotionLayout livenessMotionLayout;

  @NonNull
  public final LottieAnimationView lottieArrowAnimation;

  private ViewLivenessBinding(@NonNull MotionLayout rootView,
      @NonNull Button livenessCancelButton,
      @NonNull LivenessInstructionsView livenessErrorInstructionsView,
      @NonNull LivenessFaceOutlineView livenessFaceOutlineView,
      @NonNull LivenessInstructionsView livenessInstructionsView,
      @NonNull ViewLivenessStartBinding livenessIntroView,
      @NonNull MotionLayout livenessMotionLayout,
      @NonNull LottieAnimationView lottieArrowAnimation) {
    this.rootView = rootView;
    this.livenessCancelButton = livenessCancelButton;
    this.livenessErrorInstructionsView = livenessErrorInstructionsView;
    this.livenessFaceOutlineView = livenessFaceOutlineView;
    this.livenessInstructionsView = livenessInstructionsView;
    this.livenessIntroView = livenessIntroView;
    this.livenessMotionLayout = livenessMotionLayout;
    this.lottieArrowAnimation = lottieArrowAnimation;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLivenessBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is neither given container layout params nor attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLivenessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView below attaches the view, so the binding wraps the MotionLayout root, not the parent.
    // With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.view_liveness, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLivenessBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds the missing view's id.
    int id;
    missingId: {
      // The lookups run in this order and stop at the first miss. If both this button and
      // lottieArrowAnimation were missing, the exception would name only this id.
      id = R.id.livenessCancelButton;
      Button livenessCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (livenessCancelButton == null) {
        break missingId;
      }

      id = R.id.livenessErrorInstructionsView;
      LivenessInstructionsView livenessErrorInstructionsView = ViewBindings.findChildViewById(rootView, id);
      if (livenessErrorInstructionsView == null) {
        break missingId;
      }

      id = R.id.livenessFaceOutlineView;
      LivenessFaceOutlineView livenessFaceOutlineView = ViewBindings.findChildViewById(rootView, id);
      if (livenessFaceOutlineView == null) {
        break missingId;
      }

      id = R.id.livenessInstructionsView;
      LivenessInstructionsView livenessInstructionsView = ViewBindings.findChildViewById(rootView, id);
      if (livenessInstructionsView == null) {
        break missingId;
      }

      id = R.id.livenessIntroView;
      // Looked up as a plain View because it is handed to ViewLivenessStartBinding.bind, which
      // does its own lookups. Any exception from that call passes out of this method unchanged,
      // since nothing here catches it.
      View livenessIntroView = ViewBindings.findChildViewById(rootView, id);
      if (livenessIntroView == null) {
        break missingId;
      }
      ViewLivenessStartBinding binding_livenessIntroView = ViewLivenessStartBinding.bind(livenessIntroView);

      // The root is used directly because findChildViewById searches only beneath the root. The
      // cast requires the layout root to be a MotionLayout.
      MotionLayout livenessMotionLayout = (MotionLayout) rootView;

      // Checked after the nested binding is built, so a missing animation view is reported only
      // when every earlier lookup, including the nested bind, has succeeded.
      id = R.id.lottieArrowAnimation;
      LottieAnimationView lottieArrowAnimation = ViewBindings.findChildViewById(rootView, id);
      if (lottieArrowAnimation == null) {
        break missingId;
      }

      return new ViewLivenessBinding((MotionLayout) rootView, livenessCancelButton,
          livenessErrorInstructionsView, livenessFaceOutlineView, livenessInstructionsView,
          binding_livenessIntroView, livenessMotionLayout, lottieArrowAnimation);
    }
    // id still holds the id of the failed lookup here, because nothing after the nested bind call
    // changes it before the next lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
