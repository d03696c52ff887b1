/*
 * View binding for a merge layout of two tip texts around a canvas for the animated objects.
 * inflate adds the merged views to the caller's parent, then bind looks up the canvas, the bottom
 * tip and the top tip in that order below it and keeps them with the parent as root.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.core.R;

/**
 * Binds R.layout.readid_view_instruction, a merge layout: the top tip, the canvas of the animated
 * objects and the bottom tip are added to the given parent, which is the root here.
 */
public final class ReadidViewInstructionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final RelativeLayout instructionCanvas;

  @NonNull
  public final TextView tvBottomTip;

  @NonNull
  public final TextView tvTopTip;

  private ReadidViewInstructionBinding(@NonNull View rootView,
      @NonNull RelativeLayout instructionCanvas, @NonNull TextView tvBottomTip,
      @NonNull TextView tvTopTip) {
    this.rootView = rootView;
    this.instructionCanvas = instructionCanvas;
    this.tvBottomTip = tvBottomTip;
    this.tvTopTip = tvTopTip;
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
  public static ReadidViewInstructionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // A null from a Java caller is stopped here, before LayoutInflater sees it.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the merged views to parent, since a parent is given; the result is discarded and
    // parent is bound directly.
    inflater.inflate(R.layout.readid_view_instruction, parent);
    return bind(parent);
  }

  @NonNull
  public static ReadidViewInstructionBinding bind(@NonNull View rootView) {
    // After a break, id names the first view not found, so the exception points at the layout's
    // missing entry.
    int id;
    missingId: {
      id = R.id.instructionCanvas;
      RelativeLayout instructionCanvas = ViewBindings.findChildViewById(rootView, id);
      if (instructionCanvas == null) {
        break missingId;
      }

      id = R.id.tvBottomTip;
      TextView tvBottomTip = ViewBindings.findChildViewById(rootView, id);
      if (tvBottomTip == null) {
        break missingId;
      }

      id = R.id.tvTopTip;
      TextView tvTopTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTopTip == null) {
        break missingId;
      }

      return new ReadidViewInstructionBinding(rootView, instructionCanvas, tvBottomTip, tvTopTip);
    }
    // The full resource name, e.g. "com.pelmelin.core:id/tvTopTip", makes the message name the
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
