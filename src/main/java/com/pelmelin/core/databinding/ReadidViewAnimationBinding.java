/*
 * View binding for a merge layout of an image, a title and a text. inflate puts the merged views
 * straight into the caller's parent and bind finds the three below that parent, so getRoot returns
 * the caller's own view group.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.core.R;

/**
 * Binds R.layout.readid_view_animation, a merge layout: its views are added to the given parent,
 * which is the root here.
 */
public final class ReadidViewAnimationBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivAnimation;

  @NonNull
  public final TextView tvText;

  @NonNull
  public final TextView tvTitle;

  private ReadidViewAnimationBinding(@NonNull View rootView, @NonNull ImageView ivAnimation,
      @NonNull TextView tvText, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivAnimation = ivAnimation;
    this.tvText = tvText;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * A merge layout needs its parent, so there is no form without one.
   */
  @NonNull
  public static ReadidViewAnimationBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation is not enforced at run time for Java callers, so a null parent is stopped
    // here with a plain message.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a parent and no attach flag the merged views are attached to it; the returned view is
    // ignored because the parent itself is bound.
    inflater.inflate(R.layout.readid_view_animation, parent);
    return bind(parent);
  }

  @NonNull
  public static ReadidViewAnimationBinding bind(@NonNull View rootView) {
    // id holds the view being sought, so after a break it names the first one missing, in the
    // order image, text, title.
    int id;
    missingId: {
      id = R.id.ivAnimation;
      ImageView ivAnimation = ViewBindings.findChildViewById(rootView, id);
      if (ivAnimation == null) {
        break missingId;
      }

      id = R.id.tvText;
      TextView tvText = ViewBindings.findChildViewById(rootView, id);
      if (tvText == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all three views were found.
      return new ReadidViewAnimationBinding(rootView, ivAnimation, tvText, tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
