/*
 * Wraps the readid_header layout, whose LinearLayout root exposes no child views. bind therefore
 * only checks the root for null and casts it, and both inflate methods end in bind.
 */
package com.wellenix.mjcs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.wellenix.mjcs.R;

public final class ReadidHeaderBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  private ReadidHeaderBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadidHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadidHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null, because addView is called on it.
    View root = inflater.inflate(R.layout.readid_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidHeaderBinding bind(@NonNull View rootView) {
    // An explicit check that throws a NullPointerException with the message rootView. A non-null
    // view that is not a LinearLayout fails at the cast below with a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ReadidHeaderBinding((LinearLayout) rootView);
  }
}
