/*
 * Binds the verification-code layout: a code EditText, a send Button, an ImageView held in btnNext
 * and two TextViews, all under a LinearLayout root. inflate creates the views and delegates to
 * bind, which looks up the five children in fixed order and builds the binding only when none is
 * missing. The public final fields let callers read the entered code and wire the buttons without
 * further view searches.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class ForgotpasswordverificationcodeBinding implements ViewBinding
{
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView btnNext;
    @NonNull
    public final Button btnSend;
    @NonNull
    public final TextView lblHelp;
    @NonNull
    public final TextView lblLabel;
    @NonNull
    public final EditText tbxVerificationCode;
    
    private ForgotpasswordverificationcodeBinding(@NonNull final LinearLayout rootView, @NonNull final ImageView btnNext, @NonNull final Button btnSend, @NonNull final TextView lblHelp, @NonNull final TextView lblLabel, @NonNull final EditText tbxVerificationCode) {
        this.rootView = rootView;
        this.btnNext = btnNext;
        this.btnSend = btnSend;
        this.lblHelp = lblHelp;
        this.lblLabel = lblLabel;
        this.tbxVerificationCode = tbxVerificationCode;
    }
    
    @NonNull
    public static ForgotpasswordverificationcodeBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Inflates without a parent, so the result is not attached to anything.
        return inflate(layoutInflater, null, false);
    }
    
    @NonNull
    public static ForgotpasswordverificationcodeBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // The parent only supplies layout parameters here. Adding the view to it is done by the
        // explicit branch below, which requires viewGroup to be non-null.
        final View inflate = layoutInflater.inflate(R.layout.forgotpasswordverificationcode, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    
    @NonNull
    public static ForgotpasswordverificationcodeBinding bind(@NonNull final View view) {
        // id holds the view currently being looked up, so the error names the missing one
        int id = R.id.btnNext;
        // The ImageView type is enforced at this assignment. A view with this id of another class
        // throws ClassCastException before any later lookup runs.
        final ImageView btnNext = ViewBindings.findChildViewById(view, id);
        if (btnNext != null) {
            id = R.id.btnSend;
            final Button btnSend = ViewBindings.findChildViewById(view, id);
            if (btnSend != null) {
                id = R.id.lblHelp;
                final TextView lblHelp = ViewBindings.findChildViewById(view, id);
                if (lblHelp != null) {
                    id = R.id.lblLabel;
                    final TextView lblLabel = ViewBindings.findChildViewById(view, id);
                    if (lblLabel != null) {
                        id = R.id.tbxVerificationCode;
                        final EditText tbxVerificationCode = ViewBindings.findChildViewById(view, id);
                        if (tbxVerificationCode != null) {
                            // The root cast comes last, so a missing child is reported before a
                            // wrong root type would be.
                            return new ForgotpasswordverificationcodeBinding((LinearLayout)view, btnNext, btnSend, lblHelp, lblLabel, tbxVerificationCode);
                        }
                    }
                }
            }
        }
        // For example, if tbxVerificationCode is missing, four lookups succeed first, id is left
        // at tbxVerificationCode, and the thrown message names it.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
