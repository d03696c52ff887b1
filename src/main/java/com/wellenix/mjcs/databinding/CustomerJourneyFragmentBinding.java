/*
 * Turns the customer_journey_fragment layout into a typed holder. inflate builds the tree and
 * optionally attaches it to a parent, and bind looks up the required FrameLayout with the
 * container ID and pairs it with the ConstraintLayout root. If that child is absent, bind throws a
 * NullPointerException naming the ID rather than returning a partial holder.
 */
package com.wellenix.mjcs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wellenix.mjcs.R;

public final class CustomerJourneyFragmentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Found by ID among the root's descendants; non-null on any holder that bind returns.
     */
    @NonNull
    public final FrameLayout container;

    private CustomerJourneyFragmentBinding(@NonNull ConstraintLayout rootView,
                                           @NonNull FrameLayout container) {
        this.rootView = rootView;
        this.container = container;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomerJourneyFragmentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomerJourneyFragmentBinding inflate(@NonNull LayoutInflater inflater,
                                                         @Nullable ViewGroup parent, boolean attachToParent) {
        // With attach off, parent only supplies layout parameters and addView attaches afterwards,
        // so parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.customer_journey_fragment, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomerJourneyFragmentBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        missingId: {
            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            // Throws ClassCastException if the layout's root is not a ConstraintLayout.
            return new CustomerJourneyFragmentBinding((ConstraintLayout) rootView, container);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The message reads like "Missing required view with ID: com.wellenix.mjcs:id/container".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
