/*
 * Gives typed access to the view_liveness_instructions layout, whose LinearLayout root holds five
 * TextViews and a GifImageView. bind looks up those six child views in a fixed order and reuses
 * the root as livenessInstructionsParent. It then builds the binding through the private
 * constructor, or throws an exception naming the first missing id. Both inflate methods end in
 * bind, so every returned instance has all fields set. A caller that already has an inflated tree,
 * such as one a parent view inflated, can call bind directly.
 */
package com.wellenix.mjcs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellenix.mjcs.R;

import pl.droidsonroids.gif.GifImageView;

public final class ViewLivenessInstructionsBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView livenessErrorInstructionsActionDescription;

  @NonNull
  public final TextView livenessErrorInstructionsActionRetry;

  @NonNull
  public final TextView livenessErrorInstructionsActionTitle;

  @NonNull
  public final TextView livenessInstructionsActionDescription;

  @NonNull
  public final TextView livenessInstructionsActionTitle;

  /**
   * GifImageView comes from the pl.droidsonroids.gif package. A view under this id of any other
   * class fails the typed assignment in bind with a ClassCastException.
   */
  @NonNull
  public final GifImageView livenessInstructionsAvatarImage;

  /**
   * The same object as rootView, reachable by this name or through getRoot.
   */
  @NonNull
  public final LinearLayout livenessInstructionsParent;

  /**
   * Private and called only from bind, after all six lookups have returned non-null.
   */
  private ViewLivenessInstructionsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView livenessErrorInstructionsActionDescription,
      @NonNull TextView livenessErrorInstructionsActionRetry,
      @NonNull TextView livenessErrorInstructionsActionTitle,
      @NonNull TextView livenessInstructionsActionDescription,
      @NonNull TextView livenessInstructionsActionTitle,
      @NonNull GifImageView livenessInstructionsAvatarImage,
      @NonNull LinearLayout livenessInstructionsParent) {
    this.rootView = rootView;
    this.livenessErrorInstructionsActionDescription = livenessErrorInstructionsActionDescription;
    this.livenessErrorInstructionsActionRetry = livenessErrorInstructionsActionRetry;
    this.livenessErrorInstructionsActionTitle = livenessErrorInstructionsActionTitle;
    this.livenessInstructionsActionDescription = livenessInstructionsActionDescription;
    this.livenessInstructionsActionTitle = livenessInstructionsActionTitle;
    this.livenessInstructionsAvatarImage = livenessInstructionsAvatarImage;
    this.livenessInstructionsParent = livenessInstructionsParent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLivenessInstructionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no container layout params and the caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLivenessInstructionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // addView below attaches the view, so the returned binding wraps this layout's root, not the
    // parent. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.view_liveness_instructions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLivenessInstructionsBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds the missing view's id.
    int id;
    missingId: {
      // The checks stop at the first miss. If both this view and livenessInstructionsAvatarImage
      // were missing, the exception would name only this one, because it is checked first.
      id = R.id.livenessErrorInstructionsActionDescription;
      TextView livenessErrorInstructionsActionDescription = ViewBindings.findChildViewById(rootView, id);
      if (livenessErrorInstructionsActionDescription == null) {
        break missingId;
      }

      id = R.id.livenessErrorInstructionsActionRetry;
      TextView livenessErrorInstructionsActionRetry = ViewBindings.findChildViewById(rootView, id);
      if (livenessErrorInstructionsActionRetry == null) {
        break missingId;
      }

      id = R.id.livenessErrorInstructionsActionTitle;
      TextView livenessErrorInstructionsActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (livenessErrorInstructionsActionTitle == null) {
        break missingId;
      }

      id = R.id.livenessInstructionsActionDescription;
      TextView livenessInstructionsActionDescription = ViewBindings.findChildViewById(rootView, id);
      if (livenessInstructionsActionDescription == null) {
        break missingId;
      }

      id = R.id.livenessInstructionsActionTitle;
      TextView livenessInstructionsActionTitle = ViewBindings.findChildViewById(rootView, id);
      if (livenessInstructionsActionTitle == null) {
        break missingId;
      }

      // The last lookup: reaching the root reuse below means all six child views were found.
      id = R.id.livenessInstructionsAvatarImage;
      GifImageView livenessInstructionsAvatarImage = ViewBindings.findChildViewById(rootView, id);
      if (livenessInstructionsAvatarImage == null) {
        break missingId;
      }

      // Taken from rootView with no lookup, because findChildViewById searches only beneath the
      // root. The cast fails with a ClassCastException if the root is not a LinearLayout.
      LinearLayout livenessInstructionsParent = (LinearLayout) rootView;

      // The first and last arguments are the same LinearLayout object.
      return new ViewLivenessInstructionsBinding((LinearLayout) rootView,
          livenessErrorInstructionsActionDescription, livenessErrorInstructionsActionRetry,
          livenessErrorInstructionsActionTitle, livenessInstructionsActionDescription,
          livenessInstructionsActionTitle, livenessInstructionsAvatarImage,
          livenessInstructionsParent);
    }
    // Resolves the id of the failed step to its resource name, so the message names the view
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
