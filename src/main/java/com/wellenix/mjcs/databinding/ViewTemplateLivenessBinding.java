/*
 * Wraps the liveness template layout, whose binding holds only its RelativeLayout root. inflate
 * builds the tree from the layout resource, and bind checks and casts that root.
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

public final class ViewTemplateLivenessBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  private ViewTemplateLivenessBinding(@NonNull RelativeLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTemplateLivenessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTemplateLivenessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that a non-null parent still yields layout parameters; attachToParent
    // true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.view_template_liveness, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTemplateLivenessBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast fails with ClassCastException if the root is not a RelativeLayout.
    return new ViewTemplateLivenessBinding((RelativeLayout) rootView);
  }
}
