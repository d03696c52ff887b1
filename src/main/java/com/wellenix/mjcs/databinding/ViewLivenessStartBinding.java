/*
 * Ties the liveness start screen layout to typed view references. inflate builds the view tree
 * from the layout resource and hands its root to bind, which looks up each required child by ID
 * and fails fast if one is absent. Callers can also inflate the layout themselves and pass its
 * root to bind directly; either way, the private constructor stores the root plus seven public
 * view references, one of which is the root itself.
 */
package com.wellenix.mjcs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;
import com.wellenix.mjcs.R;

public final class ViewLivenessStartBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton livenessButtonStart;

  @NonNull
  public final TextView livenessDescriptionText;

  @NonNull
  public final LottieAnimationView livenessIntroAnimation;

  @NonNull
  public final TextView livenessIntroSubTitle;

  /**
   * Not a child view: bind sets this to the root layout itself, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout livenessIntroView;

  @NonNull
  public final ContentLoadingProgressBar livenessProgressBar;

  @NonNull
  public final TextView textViewLivenessTitle;

  private ViewLivenessStartBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton livenessButtonStart, @NonNull TextView livenessDescriptionText,
      @NonNull LottieAnimationView livenessIntroAnimation,
      @NonNull TextView livenessIntroSubTitle, @NonNull ConstraintLayout livenessIntroView,
      @NonNull ContentLoadingProgressBar livenessProgressBar,
      @NonNull TextView textViewLivenessTitle) {
    this.rootView = rootView;
    this.livenessButtonStart = livenessButtonStart;
    this.livenessDescriptionText = livenessDescriptionText;
    this.livenessIntroAnimation = livenessIntroAnimation;
    this.livenessIntroSubTitle = livenessIntroSubTitle;
    this.livenessIntroView = livenessIntroView;
    this.livenessProgressBar = livenessProgressBar;
    this.textViewLivenessTitle = textViewLivenessTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLivenessStartBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not turned into layout parameters, so
    // the caller supplies them when adding the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLivenessStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets a non-null parent produce matching layout
    // parameters, while the actual add is done separately. When attachToParent is true, parent
    // must be non-null or addView throws.
    View root = inflater.inflate(R.layout.view_liveness_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLivenessStartBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its ID in id before searching, so when a lookup returns null the break
    // leaves id naming exactly that view. For example, a layout lacking livenessIntroSubTitle
    // exits with id equal to R.id.livenessIntroSubTitle after the first three lookups succeed.
    missingId: {
      id = R.id.livenessButtonStart;
      MaterialButton livenessButtonStart = ViewBindings.findChildViewById(rootView, id);
      if (livenessButtonStart == null) {
        break missingId;
      }

      id = R.id.livenessDescriptionText;
      TextView livenessDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (livenessDescriptionText == null) {
        break missingId;
      }

      id = R.id.livenessIntroAnimation;
      LottieAnimationView livenessIntroAnimation = ViewBindings.findChildViewById(rootView, id);
      if (livenessIntroAnimation == null) {
        break missingId;
      }

      id = R.id.livenessIntroSubTitle;
      TextView livenessIntroSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (livenessIntroSubTitle == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so a root that is not a ConstraintLayout throws
      // ClassCastException here.
      ConstraintLayout livenessIntroView = (ConstraintLayout) rootView;

      id = R.id.livenessProgressBar;
      ContentLoadingProgressBar livenessProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (livenessProgressBar == null) {
        break missingId;
      }

      id = R.id.textViewLivenessTitle;
      TextView textViewLivenessTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewLivenessTitle == null) {
        break missingId;
      }

      return new ViewLivenessStartBinding((ConstraintLayout) rootView, livenessButtonStart,
          livenessDescriptionText, livenessIntroAnimation, livenessIntroSubTitle, livenessIntroView,
          livenessProgressBar, textViewLivenessTitle);
    }
    // Reached only through a break; getResourceName turns the failing ID into its
    // package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
