/*
 * Wraps the smart capture success layout, which exposes no child views, so binding only checks and
 * casts the root. inflate creates the tree from the layout resource and passes its root to bind.
 */
package com.wellenix.mjcs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.wellenix.mjcs.R;

public final class ViewSmartCaptureSuccessBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ViewSmartCaptureSuccessBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSmartCaptureSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSmartCaptureSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_smart_capture_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSmartCaptureSuccessBinding bind(@NonNull View rootView) {
    // A null root fails at once with a message naming the parameter, rather than at a later use of
    // getRoot.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ConstraintLayout makes this cast throw ClassCastException.
    return new ViewSmartCaptureSuccessBinding((ConstraintLayout) rootView);
  }
}
