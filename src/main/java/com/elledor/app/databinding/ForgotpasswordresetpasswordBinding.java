/*
 * Binds the reset-password layout: new-password and confirm-password EditTexts, a send Button, an
 * ImageView held in btnNext and a label, all under a LinearLayout root. The inflate overloads
 * create the view and pass it to bind, which resolves the five children in order and stops at the
 * first one missing. The resulting fields stay fixed for the life of the object, so callers can
 * keep the binding and read both password fields when the send button is used.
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

public final class ForgotpasswordresetpasswordBinding implements ViewBinding
{
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView btnNext;
    @NonNull
    public final Button btnSend;
    @NonNull
    public final TextView lblNewPassword;
    @NonNull
    public final EditText tbxConfirmPassword;
    @NonNull
    public final EditText tbxNewPassword;
    
    private ForgotpasswordresetpasswordBinding(@NonNull final LinearLayout rootView, @NonNull final ImageView btnNext, @NonNull final Button btnSend, @NonNull final TextView lblNewPassword, @NonNull final EditText tbxConfirmPassword, @NonNull final EditText tbxNewPassword) {
        this.rootView = rootView;
        this.btnNext = btnNext;
        this.btnSend = btnSend;
        this.lblNewPassword = lblNewPassword;
        this.tbxConfirmPassword = tbxConfirmPassword;
        this.tbxNewPassword = tbxNewPassword;
    }
    
    @NonNull
    public static ForgotpasswordresetpasswordBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // No parent is given, so the returned root is detached and has no layout parameters from a
        // container.
        return inflate(layoutInflater, null, false);
    }
    
    @NonNull
    public static ForgotpasswordresetpasswordBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // attachToRoot stays false so that attaching happens only in the branch below. That branch
        // calls addView on viewGroup, so attachToParent true with a null parent throws
        // NullPointerException.
        final View inflate = layoutInflater.inflate(R.layout.forgotpasswordresetpassword, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    
    @NonNull
    public static ForgotpasswordresetpasswordBinding bind(@NonNull final View view) {
        // id holds the view currently being looked up, so the error names the missing one
        int id = R.id.btnNext;
        final ImageView btnNext = ViewBindings.findChildViewById(view, id);
        if (btnNext != null) {
            id = R.id.btnSend;
            final Button btnSend = ViewBindings.findChildViewById(view, id);
            if (btnSend != null) {
                id = R.id.lblNewPassword;
                final TextView lblNewPassword = ViewBindings.findChildViewById(view, id);
                if (lblNewPassword != null) {
                    // tbxConfirmPassword is looked up before tbxNewPassword. If both are missing,
                    // the error names tbxConfirmPassword.
                    id = R.id.tbxConfirmPassword;
                    final EditText tbxConfirmPassword = ViewBindings.findChildViewById(view, id);
                    if (tbxConfirmPassword != null) {
                        id = R.id.tbxNewPassword;
                        final EditText tbxNewPassword = ViewBindings.findChildViewById(view, id);
                        if (tbxNewPassword != null) {
                            // The two EditTexts share a type, so their positions in this call
                            // decide which field holds which input. Confirm comes fourth and new
                            // comes fifth, matching the constructor.
                            return new ForgotpasswordresetpasswordBinding((LinearLayout)view, btnNext, btnSend, lblNewPassword, tbxConfirmPassword, tbxNewPassword);
                        }
                    }
                }
            }
        }
        // id always holds the last lookup that failed, so the message identifies exactly one
        // missing view, resolved to its full resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
