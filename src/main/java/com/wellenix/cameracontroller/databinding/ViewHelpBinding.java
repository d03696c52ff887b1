/*
 * Turns the root of the view_help layout into one object holding typed, final references to its
 * seventeen required child views. Both inflate overloads inflate the layout and pass its root to
 * bind. bind looks up each child by id in a fixed order and builds the binding only if all of them
 * are found; otherwise it throws, naming the first absent id. The object keeps no other state, so
 * the references are the views that existed when bind ran.
 */
package com.wellenix.cameracontroller.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.wellenix.cameracontroller.R;
import com.wellenix.cameracontroller.view.SilentSwitch;

public final class ViewHelpBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; it is what getRoot returns and is never
   * itself looked up by id.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The blur, glare and res fields form three matching groups: an animation view, a button and a
   * title text, each filled by its own lookup in bind.
   */
  @NonNull
  public final LottieAnimationView blurAnimation;

  @NonNull
  public final Button blurAnimationButton;

  @NonNull
  public final TextView blurTitleText;

  @NonNull
  public final View bottomView;

  @NonNull
  public final Button closeButtonText;

  @NonNull
  public final LottieAnimationView glareAnimation;

  @NonNull
  public final Button glareAnimationButton;

  @NonNull
  public final TextView glareTitleText;

  /**
   * Typed as the app's SilentSwitch, so the view with this id must be that class or a subclass, or
   * bind stops with a cast error.
   */
  @NonNull
  public final SilentSwitch helpManualCaptureSwitch;

  @NonNull
  public final TextView helpTipTitleText;

  @NonNull
  public final TextView helpTitleDescription;

  @NonNull
  public final TextView helpTitleText;

  @NonNull
  public final LottieAnimationView resAnimation;

  @NonNull
  public final Button resAnimationButton;

  @NonNull
  public final TextView resTitleText;

  @NonNull
  public final TextView switchDescriptionText;

  @NonNull
  public final TextView switchText;

  /**
   * Private, so instances come only from bind, after every argument has been checked non-null; the
   * argument order in bind must match this list, since many neighbours share a type and a swap
   * would still compile.
   */
  private ViewHelpBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView blurAnimation, @NonNull Button blurAnimationButton,
      @NonNull TextView blurTitleText, @NonNull View bottomView, @NonNull Button closeButtonText,
      @NonNull LottieAnimationView glareAnimation, @NonNull Button glareAnimationButton,
      @NonNull TextView glareTitleText, @NonNull SilentSwitch helpManualCaptureSwitch,
      @NonNull TextView helpTipTitleText, @NonNull TextView helpTitleDescription,
      @NonNull TextView helpTitleText, @NonNull LottieAnimationView resAnimation,
      @NonNull Button resAnimationButton, @NonNull TextView resTitleText,
      @NonNull TextView switchDescriptionText, @NonNull TextView switchText) {
    this.rootView = rootView;
    this.blurAnimation = blurAnimation;
    this.blurAnimationButton = blurAnimationButton;
    this.blurTitleText = blurTitleText;
    this.bottomView = bottomView;
    this.closeButtonText = closeButtonText;
    this.glareAnimation = glareAnimation;
    this.glareAnimationButton = glareAnimationButton;
    this.glareTitleText = glareTitleText;
    this.helpManualCaptureSwitch = helpManualCaptureSwitch;
    this.helpTipTitleText = helpTipTitleText;
    this.helpTitleDescription = helpTitleDescription;
    this.helpTitleText = helpTitleText;
    this.resAnimation = resAnimation;
    this.resAnimationButton = resAnimationButton;
    this.resTitleText = resTitleText;
    this.switchDescriptionText = switchDescriptionText;
    this.switchText = switchText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no container layout params and stays detached for
   * the caller to add.
   */
  @NonNull
  public static ViewHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that suit it; attaching
    // stays false here and is done by hand below, so bind always gets the layout's own root rather
    // than the parent.
    View root = inflater.inflate(R.layout.view_help, parent, false);
    // A true attachToParent requires a non-null parent, because addView is then called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be the root of view_help: the lookups search the views under it, and the final
   * cast needs a ConstraintLayout.
   */
  @NonNull
  public static ViewHelpBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // The labeled block has two exits: the return once all seventeen views are found, or a break
    // from the first failed lookup down to the error path after the block.
    missingId: {
      id = R.id.blurAnimation;
      // A view that has this id but another class fails this assignment with ClassCastException, not
      // with the missing-view exception.
      LottieAnimationView blurAnimation = ViewBindings.findChildViewById(rootView, id);
      if (blurAnimation == null) {
        break missingId;
      }

      id = R.id.blurAnimationButton;
      Button blurAnimationButton = ViewBindings.findChildViewById(rootView, id);
      if (blurAnimationButton == null) {
        break missingId;
      }

      id = R.id.blurTitleText;
      TextView blurTitleText = ViewBindings.findChildViewById(rootView, id);
      if (blurTitleText == null) {
        break missingId;
      }

      // Typed as plain View, so a view of any class with this id is accepted.
      id = R.id.bottomView;
      View bottomView = ViewBindings.findChildViewById(rootView, id);
      if (bottomView == null) {
        break missingId;
      }

      id = R.id.closeButtonText;
      Button closeButtonText = ViewBindings.findChildViewById(rootView, id);
      if (closeButtonText == null) {
        break missingId;
      }

      id = R.id.glareAnimation;
      LottieAnimationView glareAnimation = ViewBindings.findChildViewById(rootView, id);
      if (glareAnimation == null) {
        break missingId;
      }

      id = R.id.glareAnimationButton;
      Button glareAnimationButton = ViewBindings.findChildViewById(rootView, id);
      if (glareAnimationButton == null) {
        break missingId;
      }

      id = R.id.glareTitleText;
      TextView glareTitleText = ViewBindings.findChildViewById(rootView, id);
      if (glareTitleText == null) {
        break missingId;
      }

      id = R.id.helpManualCaptureSwitch;
      SilentSwitch helpManualCaptureSwitch = ViewBindings.findChildViewById(rootView, id);
      if (helpManualCaptureSwitch == null) {
        break missingId;
      }

      id = R.id.helpTipTitleText;
      TextView helpTipTitleText = ViewBindings.findChildViewById(rootView, id);
      if (helpTipTitleText == null) {
        break missingId;
      }

      id = R.id.helpTitleDescription;
      TextView helpTitleDescription = ViewBindings.findChildViewById(rootView, id);
      if (helpTitleDescription == null) {
        break missingId;
      }

      id = R.id.helpTitleText;
      TextView helpTitleText = ViewBindings.findChildViewById(rootView, id);
      if (helpTitleText == null) {
        break missingId;
      }

      id = R.id.resAnimation;
      LottieAnimationView resAnimation = ViewBindings.findChildViewById(rootView, id);
      if (resAnimation == null) {
        break missingId;
      }

      id = R.id.resAnimationButton;
      Button resAnimationButton = ViewBindings.findChildViewById(rootView, id);
      if (resAnimationButton == null) {
        break missingId;
      }

      id = R.id.resTitleText;
      TextView resTitleText = ViewBindings.findChildViewById(rootView, id);
      if (resTitleText == null) {
        break missingId;
      }

      id = R.id.switchDescriptionText;
      TextView switchDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (switchDescriptionText == null) {
        break missingId;
      }

      id = R.id.switchText;
      TextView switchText = ViewBindings.findChildViewById(rootView, id);
      if (switchText == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, even when every child was
      // found.
      return new ViewHelpBinding((ConstraintLayout) rootView, blurAnimation, blurAnimationButton,
          blurTitleText, bottomView, closeButtonText, glareAnimation, glareAnimationButton,
          glareTitleText, helpManualCaptureSwitch, helpTipTitleText, helpTitleDescription,
          helpTitleText, resAnimation, resAnimationButton, resTitleText, switchDescriptionText,
          switchText);
    }
    // Reached only through a break, so id still holds the first id in the sequence whose lookup
    // returned null; with blurTitleText and switchText both absent, blurTitleText is the one
    // reported.
    String missingId = rootView.getResources().getResourceName(id);
    // getResourceName returns the full package:type/entry form, so the message names the exact id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
