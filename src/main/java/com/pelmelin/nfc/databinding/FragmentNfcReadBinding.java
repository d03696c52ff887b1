/*
 * View binding for the read part of the NFC screen. bind resolves nine required children of the
 * root in a fixed order and stops at the first one absent, so the exception names only that one.
 * The progressBar child is an included layout with its own ReadidProgressBarBinding, while
 * progress is a separate ProgressBar of this layout. Fields are final and set once in the private
 * constructor, so a binding only comes from bind.
 */
package com.pelmelin.nfc.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.pelmelin.core.databinding.ReadidProgressBarBinding;
import com.pelmelin.nfc.R;
import com.pelmelin.nfc.components.InstructionCarousel;

/**
 * Binds R.layout.fragment_nfc_read, included by fragment_nfc as its read child.
 */
public final class FragmentNfcReadBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final TextView tvInstruction;

    @NonNull
    public final ReadidProgressBarBinding progressBar;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final TextView tvProgress;

    @NonNull
    public final ImageView ivSuccess;

    @NonNull
    public final TextView tvError;

    @NonNull
    public final InstructionCarousel instructionCarousel;

    @NonNull
    public final TextView tvSkipReading;

    /**
     * Takes the views bind has already found and does no lookups itself, so every argument is
     * non-null by the checks there.
     */
    private FragmentNfcReadBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitle,
                                   @NonNull TextView tvInstruction, @NonNull ReadidProgressBarBinding progressBar,
                                   @NonNull ProgressBar progress, @NonNull TextView tvProgress,
                                   @NonNull ImageView ivSuccess, @NonNull TextView tvError,
                                   @NonNull InstructionCarousel instructionCarousel,
                                   @NonNull TextView tvSkipReading) {
        this.rootView = rootView;
        this.tvTitle = tvTitle;
        this.tvInstruction = tvInstruction;
        this.progressBar = progressBar;
        this.progress = progress;
        this.tvProgress = tvProgress;
        this.ivSuccess = ivSuccess;
        this.tvError = tvError;
        this.instructionCarousel = instructionCarousel;
        this.tvSkipReading = tvSkipReading;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentNfcReadBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        missingId: {
            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            // Each lookup is checked before the next starts, so this order decides which id is
            // reported when several views are missing.
            if (tvTitle == null) {
                break missingId;
            }
            id = R.id.tvInstruction;
            TextView tvInstruction = ViewBindings.findChildViewById(rootView, id);
            if (tvInstruction == null) {
                break missingId;
            }
            id = R.id.progressBar;
            // Fetched as a plain View, because it is wrapped through ReadidProgressBarBinding
            // below rather than used as a widget of its own.
            View progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }
            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }
            id = R.id.tvProgress;
            TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
            if (tvProgress == null) {
                break missingId;
            }
            id = R.id.ivSuccess;
            ImageView ivSuccess = ViewBindings.findChildViewById(rootView, id);
            if (ivSuccess == null) {
                break missingId;
            }
            id = R.id.tvError;
            TextView tvError = ViewBindings.findChildViewById(rootView, id);
            if (tvError == null) {
                break missingId;
            }
            id = R.id.instructionCarousel;
            // The generic lookup casts to the declared type at this assignment, so a layout with a
            // different view under this id fails with ClassCastException rather than a
            // missing-view error.
            InstructionCarousel instructionCarousel = ViewBindings.findChildViewById(rootView, id);
            if (instructionCarousel == null) {
                break missingId;
            }
            id = R.id.tvSkipReading;
            TextView tvSkipReading = ViewBindings.findChildViewById(rootView, id);
            if (tvSkipReading == null) {
                break missingId;
            }
            // The included progress layout is bound only after every direct lookup has succeeded,
            // so its own checks run last.
            return new FragmentNfcReadBinding((LinearLayout) rootView, tvTitle, tvInstruction,
                    ReadidProgressBarBinding.bind(progressBar), progress, tvProgress, ivSuccess, tvError,
                    instructionCarousel, tvSkipReading);
        }
        // Only a break reaches this point, so no partial binding is ever returned; the message
        // carries the resource name of id rather than its number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
