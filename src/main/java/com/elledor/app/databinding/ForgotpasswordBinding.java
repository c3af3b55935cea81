/*
 * Binds the forgot-password layout: an email EditText, a send Button, an ImageView held in the
 * field btnNext and three TextViews, all under a LinearLayout root. inflate builds the view tree
 * and hands it to bind, which looks up the six children in a fixed order and constructs the object
 * only when every one exists. Callers then use the public fields to attach listeners and read the
 * entered email, and getRoot gives them the view to display.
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

public final class ForgotpasswordBinding implements ViewBinding
{
    /**
     * The root is private and reached only through getRoot, which narrows the ViewBinding return
     * type to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView btnNext;
    @NonNull
    public final Button btnSend;
    @NonNull
    public final TextView lblHaveCode;
    @NonNull
    public final TextView lblHelp;
    @NonNull
    public final TextView lblLabel;
    @NonNull
    public final EditText tbxEmail;
    
    private ForgotpasswordBinding(@NonNull final LinearLayout rootView, @NonNull final ImageView btnNext, @NonNull final Button btnSend, @NonNull final TextView lblHaveCode, @NonNull final TextView lblHelp, @NonNull final TextView lblLabel, @NonNull final EditText tbxEmail) {
        this.rootView = rootView;
        this.btnNext = btnNext;
        this.btnSend = btnSend;
        this.lblHaveCode = lblHaveCode;
        this.lblHelp = lblHelp;
        this.lblLabel = lblLabel;
        this.tbxEmail = tbxEmail;
    }
    
    @NonNull
    public static ForgotpasswordBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Builds a detached view with no parent to take layout parameters from.
        return inflate(layoutInflater, null, false);
    }
    
    @NonNull
    public static ForgotpasswordBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // Passing viewGroup with false lets layout attributes resolve against the parent without
        // adding the view. The explicit addView then attaches it only on request, and that step
        // needs a non-null viewGroup.
        final View inflate = layoutInflater.inflate(R.layout.forgotpassword, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    
    @NonNull
    public static ForgotpasswordBinding bind(@NonNull final View view) {
        // id holds the view currently being looked up, so the error names the missing one
        int id = R.id.btnNext;
        // findChildViewById returns a generic type, so the real cast happens on each assignment. A
        // view with this id that is not an ImageView throws ClassCastException rather than the
        // missing-view message.
        final ImageView btnNext = ViewBindings.findChildViewById(view, id);
        if (btnNext != null) {
            id = R.id.btnSend;
            final Button btnSend = ViewBindings.findChildViewById(view, id);
            if (btnSend != null) {
                id = R.id.lblHaveCode;
                final TextView lblHaveCode = ViewBindings.findChildViewById(view, id);
                if (lblHaveCode != null) {
                    id = R.id.lblHelp;
                    final TextView lblHelp = ViewBindings.findChildViewById(view, id);
                    if (lblHelp != null) {
                        id = R.id.lblLabel;
                        final TextView lblLabel = ViewBindings.findChildViewById(view, id);
                        if (lblLabel != null) {
                            id = R.id.tbxEmail;
                            final EditText tbxEmail = ViewBindings.findChildViewById(view, id);
                            if (tbxEmail != null) {
                                // Argument order must match the constructor's parameter order;
                                // several of them share the type TextView, so swapping two would
                                // compile but bind the wrong views.
                                return new ForgotpasswordBinding((LinearLayout)view, btnNext, btnSend, lblHaveCode, lblHelp, lblLabel, tbxEmail);
                            }
                        }
                    }
                }
            }
        }
        // For example, if lblHelp is missing, the lookups for btnNext, btnSend and lblHaveCode
        // succeed, id is left at lblHelp, and the message names that resource.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
