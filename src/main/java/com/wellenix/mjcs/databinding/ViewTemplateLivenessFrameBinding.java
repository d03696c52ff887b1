/*
 * Wraps the liveness template frame layout, holding only its RelativeLayout root with no child
 * references. Both inflate overloads end in bind, which validates and casts that root.
 */
package com.wellenix.mjcs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.wellenix.mjcs.R;

public final class ViewTemplateLivenessFrameBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ViewTemplateLivenessFrameBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTemplateLivenessFrameBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root's layout_ attributes are not applied as layout
    // parameters until the caller adds it somewhere with its own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTemplateLivenessFrameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_template_liveness_frame, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTemplateLivenessFrameBinding bind(@NonNull View rootView) {
    // Rejects a null root with an exception naming the parameter before the cast is attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewTemplateLivenessFrameBinding((RelativeLayout) rootView);
  }
}
