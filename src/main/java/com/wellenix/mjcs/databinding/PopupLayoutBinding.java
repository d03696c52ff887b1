/*
 * Gives typed access to the views of the popup_layout view tree. inflate builds the tree, and bind
 * collects seven child views by id plus the root itself, then passes them to the private
 * constructor. If any lookup fails, bind throws an exception naming the first missing id. The root
 * also serves as popupRoot, so rootView and popupRoot hold the same ConstraintLayout.
 */
package com.wellenix.mjcs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellenix.mjcs.R;

public final class PopupLayoutBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout popupButtons;

  @NonNull
  public final AppCompatImageView popupImage;

  @NonNull
  public final TextView popupMessage;

  /**
   * Both button fields are typed as TextView, so the views under these ids must be TextViews or
   * subclasses, or bind fails with a ClassCastException.
   */
  @NonNull
  public final TextView popupNegativeButton;

  @NonNull
  public final TextView popupPositiveButton;

  @NonNull
  public final ProgressBar popupProgress;

  /**
   * The same object as rootView, exposed as a public field so callers can reach the root by this
   * name as well as through getRoot.
   */
  @NonNull
  public final ConstraintLayout popupRoot;

  @NonNull
  public final TextView popupTitle;

  private PopupLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout popupButtons, @NonNull AppCompatImageView popupImage,
      @NonNull TextView popupMessage, @NonNull TextView popupNegativeButton,
      @NonNull TextView popupPositiveButton, @NonNull ProgressBar popupProgress,
      @NonNull ConstraintLayout popupRoot, @NonNull TextView popupTitle) {
    this.rootView = rootView;
    this.popupButtons = popupButtons;
    this.popupImage = popupImage;
    this.popupMessage = popupMessage;
    this.popupNegativeButton = popupNegativeButton;
    this.popupPositiveButton = popupPositiveButton;
    this.popupProgress = popupProgress;
    this.popupRoot = popupRoot;
    this.popupTitle = popupTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no container layout params and stays unattached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view; addView below does, so the binding always wraps the
    // popup root, not the parent. With attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.popup_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupLayoutBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds the missing view's id.
    int id;
    missingId: {
      id = R.id.popup_buttons;
      LinearLayout popupButtons = ViewBindings.findChildViewById(rootView, id);
      if (popupButtons == null) {
        break missingId;
      }

      id = R.id.popup_image;
      AppCompatImageView popupImage = ViewBindings.findChildViewById(rootView, id);
      if (popupImage == null) {
        break missingId;
      }

      id = R.id.popup_message;
      TextView popupMessage = ViewBindings.findChildViewById(rootView, id);
      if (popupMessage == null) {
        break missingId;
      }

      id = R.id.popup_negative_button;
      TextView popupNegativeButton = ViewBindings.findChildViewById(rootView, id);
      if (popupNegativeButton == null) {
        break missingId;
      }

      id = R.id.popup_positive_button;
      TextView popupPositiveButton = ViewBindings.findChildViewById(rootView, id);
      if (popupPositiveButton == null) {
        break missingId;
      }

      id = R.id.popup_progress;
      ProgressBar popupProgress = ViewBindings.findChildViewById(rootView, id);
      if (popupProgress == null) {
        break missingId;
      }

      // Taken straight from rootView with no lookup, because findChildViewById searches only the
      // views beneath the root. The cast requires the layout root to be a ConstraintLayout.
      ConstraintLayout popupRoot = (ConstraintLayout) rootView;

      // popup_title is checked last, so a missing title is reported only when all six earlier
      // lookups have succeeded.
      id = R.id.popup_title;
      TextView popupTitle = ViewBindings.findChildViewById(rootView, id);
      if (popupTitle == null) {
        break missingId;
      }

      return new PopupLayoutBinding((ConstraintLayout) rootView, popupButtons, popupImage,
          popupMessage, popupNegativeButton, popupPositiveButton, popupProgress, popupRoot,
          popupTitle);
    }
    // Resolves the id left by the failed step to its resource name, so the message names the view
    // rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
