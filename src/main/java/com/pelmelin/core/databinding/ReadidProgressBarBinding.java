/*
 * View binding for the wait indicator layout: inflate creates the view tree and bind finds the
 * progress bar in it, failing at once when it is absent, so screens hold the bar without their own
 * lookups.
 */
package com.pelmelin.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.pelmelin.core.R;

/**
 * Binds R.layout.readid_progress_bar, the wait indicator screens include. The lookup includes the
 * root, so the progress bar may be the layout's root itself.
 */
public final class ReadidProgressBarBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final ProgressBar pbWaitProgress;

  private ReadidProgressBarBinding(@NonNull View rootView, @NonNull ProgressBar pbWaitProgress) {
    this.rootView = rootView;
    this.pbWaitProgress = pbWaitProgress;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadidProgressBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only lends layout parameters; when asked the root is added
    // afterwards, and the inflated root, not the parent, is bound.
    View root = inflater.inflate(R.layout.readid_progress_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadidProgressBarBinding bind(@NonNull View rootView) {
    ProgressBar pbWaitProgress = rootView.findViewById(R.id.pbWaitProgress);
    if (pbWaitProgress == null) {
      String missingId = rootView.getResources().getResourceName(R.id.pbWaitProgress);
      // getResourceName gives the full id name for the message, e.g.
      // "com.pelmelin.core:id/pbWaitProgress".
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new ReadidProgressBarBinding(rootView, pbWaitProgress);
  }
}
