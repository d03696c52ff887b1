/*
 * Gives typed access to the views of the fragment_triple_scan layout, so callers use fields
 * instead of repeated lookups. Either inflate method builds the view tree and hands it to bind.
 * bind looks up fourteen child views by id in a fixed order. It then either passes them all to the
 * private constructor or throws an exception naming the first id that is absent. Because only bind
 * calls the constructor, every instance it returns has all fields set. The layout root must be a
 * ConstraintLayout, since bind casts it without a check.
 */
package com.wellenix.mjcs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.wellenix.mjcs.R;

public final class FragmentTripleScanBinding implements ViewBinding {

  /**
   * Root of the inflated layout and the object getRoot returns; every other field is a view found
   * beneath it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView qualityIssuesIcon;

  @NonNull
  public final ImageView qualityIssuesStrip;

  @NonNull
  public final ImageView tripleScanAttemptsImage;

  @NonNull
  public final TextView tripleScanAttemptsRemainingText;

  @NonNull
  public final MaterialButton tripleScanCancelButton;

  @NonNull
  public final View tripleScanQualityIssuesBackground;

  /**
   * A ConstraintLayout Group is a helper, not a drawn view. Changing its visibility changes the
   * visibility of every view it references, so one call can show or hide that whole set.
   */
  @NonNull
  public final Group tripleScanQualityIssuesGroup;

  @NonNull
  public final TextView tripleScanQualityIssuesText;

  @NonNull
  public final TextView tripleScanQualityIssuesTitle;

  @NonNull
  public final View tripleScanRetryAttemptsBackground;

  @NonNull
  public final TextView tripleScanRetryText;

  @NonNull
  public final ImageView tripleScanTitleImage;

  @NonNull
  public final TextView tripleScanTitleText;

  @NonNull
  public final MaterialButton tripleScanTryAgainButton;

  /**
   * Only bind calls this, and only after every lookup has returned non-null, so no field is left
   * null. The arguments are stored as given.
   */
  private FragmentTripleScanBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView qualityIssuesIcon, @NonNull ImageView qualityIssuesStrip,
      @NonNull ImageView tripleScanAttemptsImage,
      @NonNull TextView tripleScanAttemptsRemainingText,
      @NonNull MaterialButton tripleScanCancelButton,
      @NonNull View tripleScanQualityIssuesBackground, @NonNull Group tripleScanQualityIssuesGroup,
      @NonNull TextView tripleScanQualityIssuesText,
      @NonNull TextView tripleScanQualityIssuesTitle,
      @NonNull View tripleScanRetryAttemptsBackground, @NonNull TextView tripleScanRetryText,
      @NonNull ImageView tripleScanTitleImage, @NonNull TextView tripleScanTitleText,
      @NonNull MaterialButton tripleScanTryAgainButton) {
    this.rootView = rootView;
    this.qualityIssuesIcon = qualityIssuesIcon;
    this.qualityIssuesStrip = qualityIssuesStrip;
    this.tripleScanAttemptsImage = tripleScanAttemptsImage;
    this.tripleScanAttemptsRemainingText = tripleScanAttemptsRemainingText;
    this.tripleScanCancelButton = tripleScanCancelButton;
    this.tripleScanQualityIssuesBackground = tripleScanQualityIssuesBackground;
    this.tripleScanQualityIssuesGroup = tripleScanQualityIssuesGroup;
    this.tripleScanQualityIssuesText = tripleScanQualityIssuesText;
    this.tripleScanQualityIssuesTitle = tripleScanQualityIssuesTitle;
    this.tripleScanRetryAttemptsBackground = tripleScanRetryAttemptsBackground;
    this.tripleScanRetryText = tripleScanRetryText;
    this.tripleScanTitleImage = tripleScanTitleImage;
    this.tripleScanTitleText = tripleScanTitleText;
    this.tripleScanTryAgainButton = tripleScanTryAgainButton;
  }

  /**
   * Returns the same object that was passed to bind, typed as ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and is not attached. The
   * caller must add getRoot() to a container itself.
   */
  @NonNull
  public static FragmentTripleScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTripleScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout params are built for that container. Attachment is
    // left false here and done by addView below, because inflating with attachment would return
    // the parent instead of the layout's own root.
    View root = inflater.inflate(R.layout.fragment_triple_scan, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches the views beneath rootView. A view that has the right id but the wrong
   * class fails at the typed assignment with a ClassCastException, not with the missing-view error
   * below.
   */
  @NonNull
  public static FragmentTripleScanBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds the missing view's id.
    int id;
    missingId: {
      // The checks run in this order and stop at the first miss. If both qualityIssuesIcon and
      // tripleScanRetryText were absent, the exception would name only qualityIssuesIcon, because
      // its check comes first.
      id = R.id.qualityIssuesIcon;
      ImageView qualityIssuesIcon = ViewBindings.findChildViewById(rootView, id);
      if (qualityIssuesIcon == null) {
        break missingId;
      }

      id = R.id.qualityIssuesStrip;
      ImageView qualityIssuesStrip = ViewBindings.findChildViewById(rootView, id);
      if (qualityIssuesStrip == null) {
        break missingId;
      }

      id = R.id.tripleScanAttemptsImage;
      ImageView tripleScanAttemptsImage = ViewBindings.findChildViewById(rootView, id);
      if (tripleScanAttemptsImage == null) {
        break missingId;
      }

      id = R.id.tripleScanAttemptsRemainingText;
      TextView tripleScanAttemptsRemainingText = ViewBindings.findChildViewById(rootView, id);
      if (tripleScanAttemptsRemainingText == null) {
        break missingId;
      }

      id = R.id.tripleScanCancelButton;
      MaterialButton tripleScanCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (tripleScanCancelButton == null) {
        break missingId;
      }

      id = R.id.tripleScanQualityIssuesBackground;
      View tripleScanQualityIssuesBackground = ViewBindings.findChildViewById(rootView, id);
      if (tripleScanQualityIssuesBackground == null) {
        break missingId;
      }

      id = R.id.tripleScanQualityIssuesGroup;
      Group tripleScanQualityIssuesGroup = ViewBindings.findChildViewById(rootView, id);
      if (tripleScanQualityIssuesGroup == null) {
        break missingId;
      }

      id = R.id.tripleScanQualityIssuesText;
      TextView tripleScanQualityIssuesText = ViewBindings.findChildViewById(rootView, id);
      if (tripleScanQualityIssuesText == null) {
        break missingId;
      }

      id = R.id.tripleScanQualityIssuesTitle;
      TextView tripleScanQualityIssuesTitle = ViewBindings.findChildViewById(rootView, id);
      if (tripleScanQualityIssuesTitle == null) {
        break missingId;
      }

      id = R.id.tripleScanRetryAttemptsBackground;
      View tripleScanRetryAttemptsBackground = ViewBindings.findChildViewById(rootView, id);
      if (tripleScanRetryAttemptsBackground == null) {
        break missingId;
      }

      id = R.id.tripleScanRetryText;
      TextView tripleScanRetryText = ViewBindings.findChildViewById(rootView, id);
      if (tripleScanRetryText == null) {
        break missingId;
      }

      id = R.id.tripleScanTitleImage;
      ImageView tripleScanTitleImage = ViewBindings.findChildViewById(rootView, id);
      if (tripleScanTitleImage == null) {
        break missingId;
      }

      id = R.id.tripleScanTitleText;
      TextView tripleScanTitleText = ViewBindings.findChildViewById(rootView, id);
      if (tripleScanTitleText == null) {
        break missingId;
      }

      id = R.id.tripleScanTryAgainButton;
      MaterialButton tripleScanTryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tripleScanTryAgainButton == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeed. The cast throws a ClassCastException if
      // the layout root is not a ConstraintLayout.
      return new FragmentTripleScanBinding((ConstraintLayout) rootView, qualityIssuesIcon,
          qualityIssuesStrip, tripleScanAttemptsImage, tripleScanAttemptsRemainingText,
          tripleScanCancelButton, tripleScanQualityIssuesBackground, tripleScanQualityIssuesGroup,
          tripleScanQualityIssuesText, tripleScanQualityIssuesTitle,
          tripleScanRetryAttemptsBackground, tripleScanRetryText, tripleScanTitleImage,
          tripleScanTitleText, tripleScanTryAgainButton);
    }
    // Turns the numeric id left by the failed step into its full resource name, of the form
    // package:id/entry. For example, a missing cancel button yields a name ending in
    // id/tripleScanCancelButton, so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means a caller never receives a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
