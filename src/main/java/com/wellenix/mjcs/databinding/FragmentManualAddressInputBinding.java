/*
 * Turns the fragment_manual_address_input layout, a ScrollView root holding a form of labelled
 * text inputs and buttons, into a typed holder of its views. inflate builds the tree and
 * optionally attaches it to a parent. bind then looks up each child by ID in the fields' order,
 * takes rootScroll from the root itself, and builds the holder only if every lookup succeeds. The
 * first failed lookup throws a NullPointerException naming that ID, so no holder is returned
 * half-filled.
 */
package com.wellenix.mjcs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.wellenix.mjcs.R;

public final class FragmentManualAddressInputBinding implements ViewBinding {
    /**
     * The ScrollView root; rootScroll refers to this same object.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Typed as plain View, so its lookup accepts any view type found under the blocker ID.
     */
    @NonNull
    public final View blocker;

    @NonNull
    public final MaterialButton cancelButton;

    @NonNull
    public final MaterialButton continueButton;

    @NonNull
    public final FrameLayout continueButtonContainer;

    @NonNull
    public final ProgressBar continueButtonProgressBar;

    @NonNull
    public final TextView enterManualAddressDescription;

    @NonNull
    public final TextView enterManualAddressTitle;

    @NonNull
    public final TextView houseNameOrNumberSubtitle;

    /**
     * Each input field is bound as separate views: a TextInputLayout, a TextInputEditText found
     * under its own ID, and a subtitle TextView. None of these is derived from another.
     */
    @NonNull
    public final TextInputEditText houseNameOrNumberTextInputEditText;

    @NonNull
    public final TextInputLayout houseNameOrNumberTextInputLayout;

    /**
     * A TextView looked up like the subtitles; among the input fields only the postcode one has a
     * separate helper text view here.
     */
    @NonNull
    public final TextView postCodeHelperText;

    @NonNull
    public final TextInputEditText postCodeTextInputEditText;

    @NonNull
    public final TextInputLayout postCodeTextInputLayout;

    @NonNull
    public final TextView postcodeSubtitle;

    /**
     * Found by ID below the root, so it is a descendant of the ScrollView, not the root itself.
     */
    @NonNull
    public final ConstraintLayout rootContent;

    /**
     * Not a child: bind fills it by casting the root, so it is the same object that getRoot
     * returns.
     */
    @NonNull
    public final ScrollView rootScroll;

    @NonNull
    public final TextView streetNameSubtitle;

    @NonNull
    public final TextInputEditText streetNameTextInputEditText;

    @NonNull
    public final TextInputLayout streetNameTextInputLayout;

    @NonNull
    public final TextView townSubtitle;

    @NonNull
    public final TextInputEditText townTextInputEditText;

    @NonNull
    public final TextInputLayout townTextInputLayout;

    /**
     * Many parameters share a type: TextView for the title, description, subtitles and helper
     * text, and TextInputEditText and TextInputLayout for each input field. Swapped arguments
     * therefore compile and bind the wrong view, so the argument order in bind must match this
     * parameter list.
     */
    private FragmentManualAddressInputBinding(@NonNull ScrollView rootView, @NonNull View blocker,
                                              @NonNull MaterialButton cancelButton, @NonNull MaterialButton continueButton,
                                              @NonNull FrameLayout continueButtonContainer,
                                              @NonNull ProgressBar continueButtonProgressBar,
                                              @NonNull TextView enterManualAddressDescription,
                                              @NonNull TextView enterManualAddressTitle,
                                              @NonNull TextView houseNameOrNumberSubtitle,
                                              @NonNull TextInputEditText houseNameOrNumberTextInputEditText,
                                              @NonNull TextInputLayout houseNameOrNumberTextInputLayout,
                                              @NonNull TextView postCodeHelperText,
                                              @NonNull TextInputEditText postCodeTextInputEditText,
                                              @NonNull TextInputLayout postCodeTextInputLayout,
                                              @NonNull TextView postcodeSubtitle,
                                              @NonNull ConstraintLayout rootContent,
                                              @NonNull ScrollView rootScroll,
                                              @NonNull TextView streetNameSubtitle,
                                              @NonNull TextInputEditText streetNameTextInputEditText,
                                              @NonNull TextInputLayout streetNameTextInputLayout,
                                              @NonNull TextView townSubtitle,
                                              @NonNull TextInputEditText townTextInputEditText,
                                              @NonNull TextInputLayout townTextInputLayout) {
        this.rootView = rootView;
        this.blocker = blocker;
        this.cancelButton = cancelButton;
        this.continueButton = continueButton;
        this.continueButtonContainer = continueButtonContainer;
        this.continueButtonProgressBar = continueButtonProgressBar;
        this.enterManualAddressDescription = enterManualAddressDescription;
        this.enterManualAddressTitle = enterManualAddressTitle;
        this.houseNameOrNumberSubtitle = houseNameOrNumberSubtitle;
        this.houseNameOrNumberTextInputEditText = houseNameOrNumberTextInputEditText;
        this.houseNameOrNumberTextInputLayout = houseNameOrNumberTextInputLayout;
        this.postCodeHelperText = postCodeHelperText;
        this.postCodeTextInputEditText = postCodeTextInputEditText;
        this.postCodeTextInputLayout = postCodeTextInputLayout;
        this.postcodeSubtitle = postcodeSubtitle;
        this.rootContent = rootContent;
        this.rootScroll = rootScroll;
        this.streetNameSubtitle = streetNameSubtitle;
        this.streetNameTextInputEditText = streetNameTextInputEditText;
        this.streetNameTextInputLayout = streetNameTextInputLayout;
        this.townSubtitle = townSubtitle;
        this.townTextInputEditText = townTextInputEditText;
        this.townTextInputLayout = townTextInputLayout;
    }

    /**
     * Returns the same ScrollView that is also held in rootScroll.
     */
    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentManualAddressInputBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentManualAddressInputBinding inflate(@NonNull LayoutInflater inflater,
                                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // Parent supplies layout parameters only and addView attaches afterwards, so parent must
        // be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_manual_address_input, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentManualAddressInputBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        // Lookups follow the field order, which is alphabetical by ID with uppercase letters
        // sorting first, so postCodeTextInputLayout comes before postcodeSubtitle. That order
        // decides which ID the exception reports. For example, with postCodeTextInputLayout and
        // townSubtitle both missing, the block breaks at postCodeTextInputLayout and the message
        // names it.
        missingId: {
            id = R.id.blocker;
            // The target type is plain View, so no cast can fail for this lookup; it breaks out
            // only when no descendant has the ID.
            View blocker = ViewBindings.findChildViewById(rootView, id);
            if (blocker == null) {
                break missingId;
            }

            id = R.id.cancelButton;
            // From here on each typed assignment casts the found view. A view of another type
            // under an expected ID throws ClassCastException instead of reaching the missing-ID
            // message.
            MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.continueButton;
            MaterialButton continueButton = ViewBindings.findChildViewById(rootView, id);
            if (continueButton == null) {
                break missingId;
            }

            id = R.id.continueButtonContainer;
            FrameLayout continueButtonContainer = ViewBindings.findChildViewById(rootView, id);
            if (continueButtonContainer == null) {
                break missingId;
            }

            id = R.id.continueButtonProgressBar;
            ProgressBar continueButtonProgressBar = ViewBindings.findChildViewById(rootView, id);
            if (continueButtonProgressBar == null) {
                break missingId;
            }

            id = R.id.enterManualAddressDescription;
            TextView enterManualAddressDescription = ViewBindings.findChildViewById(rootView, id);
            if (enterManualAddressDescription == null) {
                break missingId;
            }

            id = R.id.enterManualAddressTitle;
            TextView enterManualAddressTitle = ViewBindings.findChildViewById(rootView, id);
            if (enterManualAddressTitle == null) {
                break missingId;
            }

            id = R.id.houseNameOrNumberSubtitle;
            TextView houseNameOrNumberSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (houseNameOrNumberSubtitle == null) {
                break missingId;
            }

            id = R.id.houseNameOrNumberTextInputEditText;
            // The edit text and its layout are found independently by their own IDs; bind does not
            // check that the edit text sits inside that TextInputLayout.
            TextInputEditText houseNameOrNumberTextInputEditText = ViewBindings.findChildViewById(rootView, id);
            if (houseNameOrNumberTextInputEditText == null) {
                break missingId;
            }

            id = R.id.houseNameOrNumberTextInputLayout;
            TextInputLayout houseNameOrNumberTextInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (houseNameOrNumberTextInputLayout == null) {
                break missingId;
            }

            id = R.id.postCodeHelperText;
            TextView postCodeHelperText = ViewBindings.findChildViewById(rootView, id);
            if (postCodeHelperText == null) {
                break missingId;
            }

            id = R.id.postCodeTextInputEditText;
            TextInputEditText postCodeTextInputEditText = ViewBindings.findChildViewById(rootView, id);
            if (postCodeTextInputEditText == null) {
                break missingId;
            }

            id = R.id.postCodeTextInputLayout;
            TextInputLayout postCodeTextInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (postCodeTextInputLayout == null) {
                break missingId;
            }

            id = R.id.postcodeSubtitle;
            TextView postcodeSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (postcodeSubtitle == null) {
                break missingId;
            }

            id = R.id.rootContent;
            // Typed as ConstraintLayout, so a different view type under rootContent throws
            // ClassCastException at this assignment.
            ConstraintLayout rootContent = ViewBindings.findChildViewById(rootView, id);
            if (rootContent == null) {
                break missingId;
            }

            // Taken from the root itself, since the lookup searches only the root's descendants
            // and cannot return the root. This step leaves id unchanged, so it never appears in
            // the exception. A root that is not a ScrollView throws ClassCastException here.
            ScrollView rootScroll = (ScrollView) rootView;

            id = R.id.streetNameSubtitle;
            TextView streetNameSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (streetNameSubtitle == null) {
                break missingId;
            }

            id = R.id.streetNameTextInputEditText;
            TextInputEditText streetNameTextInputEditText = ViewBindings.findChildViewById(rootView, id);
            if (streetNameTextInputEditText == null) {
                break missingId;
            }

            id = R.id.streetNameTextInputLayout;
            TextInputLayout streetNameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (streetNameTextInputLayout == null) {
                break missingId;
            }

            id = R.id.townSubtitle;
            TextView townSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (townSubtitle == null) {
                break missingId;
            }

            id = R.id.townTextInputEditText;
            TextInputEditText townTextInputEditText = ViewBindings.findChildViewById(rootView, id);
            if (townTextInputEditText == null) {
                break missingId;
            }

            // The last lookup; getting past it means every required child was found.
            id = R.id.townTextInputLayout;
            TextInputLayout townTextInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (townTextInputLayout == null) {
                break missingId;
            }

            // The root is cast again and passed both as rootView and as rootScroll, so both fields
            // refer to one view.
            return new FragmentManualAddressInputBinding((ScrollView) rootView, blocker,
                    cancelButton, continueButton, continueButtonContainer,
                    continueButtonProgressBar, enterManualAddressDescription, enterManualAddressTitle,
                    houseNameOrNumberSubtitle, houseNameOrNumberTextInputEditText,
                    houseNameOrNumberTextInputLayout, postCodeHelperText, postCodeTextInputEditText,
                    postCodeTextInputLayout, postcodeSubtitle, rootContent, rootScroll,
                    streetNameSubtitle, streetNameTextInputEditText, streetNameTextInputLayout,
                    townSubtitle, townTextInputEditText, townTextInputLayout);
        }
        // For example, "Missing required view with ID: com.wellenix.mjcs:id/townTextInputLayout"
        // when only the last view is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
