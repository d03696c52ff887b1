/*
 * Ties the smart capture error layout to typed references. inflate builds the view tree from the
 * layout resource and hands its root to bind, which finds four required children by ID and wraps
 * them with the root in an instance. A missing child stops binding with an exception naming its
 * resource ID, so a layout edit that drops or renames one of these IDs fails at bind time rather
 * than at first use.
 */
package com.wellenix.mjcs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.wellenix.mjcs.R;

public final class ViewSmartCaptureErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView lottieSmartCaptureErrorAnimation;

  @NonNull
  public final AppCompatTextView smartCaptureErrorDescriptionTextView;

  @NonNull
  public final ImageView smartCaptureErrorImage;

  @NonNull
  public final AppCompatTextView smartCaptureErrorTitleTextView;

  private ViewSmartCaptureErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView lottieSmartCaptureErrorAnimation,
      @NonNull AppCompatTextView smartCaptureErrorDescriptionTextView,
      @NonNull ImageView smartCaptureErrorImage,
      @NonNull AppCompatTextView smartCaptureErrorTitleTextView) {
    this.rootView = rootView;
    this.lottieSmartCaptureErrorAnimation = lottieSmartCaptureErrorAnimation;
    this.smartCaptureErrorDescriptionTextView = smartCaptureErrorDescriptionTextView;
    this.smartCaptureErrorImage = smartCaptureErrorImage;
    this.smartCaptureErrorTitleTextView = smartCaptureErrorTitleTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSmartCaptureErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSmartCaptureErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets a non-null parent supply layout parameters while the add is
    // done separately; passing attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.view_smart_capture_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSmartCaptureErrorBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and each writes its ID to id first, so whichever lookup returns
    // null leaves id set to that view. If only smartCaptureErrorImage is absent, the first two
    // lookups succeed and the exception names smartCaptureErrorImage.
    missingId: {
      id = R.id.lottieSmartCaptureErrorAnimation;
      LottieAnimationView lottieSmartCaptureErrorAnimation = ViewBindings.findChildViewById(rootView, id);
      if (lottieSmartCaptureErrorAnimation == null) {
        break missingId;
      }

      id = R.id.smartCaptureErrorDescriptionTextView;
      AppCompatTextView smartCaptureErrorDescriptionTextView = ViewBindings.findChildViewById(rootView, id);
      if (smartCaptureErrorDescriptionTextView == null) {
        break missingId;
      }

      id = R.id.smartCaptureErrorImage;
      ImageView smartCaptureErrorImage = ViewBindings.findChildViewById(rootView, id);
      if (smartCaptureErrorImage == null) {
        break missingId;
      }

      id = R.id.smartCaptureErrorTitleTextView;
      AppCompatTextView smartCaptureErrorTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (smartCaptureErrorTitleTextView == null) {
        break missingId;
      }

      // The root is cast unchecked, so a layout whose root is not a ConstraintLayout fails here
      // with ClassCastException even when every child was found.
      return new ViewSmartCaptureErrorBinding((ConstraintLayout) rootView,
          lottieSmartCaptureErrorAnimation, smartCaptureErrorDescriptionTextView,
          smartCaptureErrorImage, smartCaptureErrorTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
