/*
 * Binds the views of the login_1 layout: inflate creates the hierarchy, and bind resolves eight
 * required children of its LinearLayout root into final fields, including two EditText boxes, a
 * CheckBox, a Button, an ImageView and three labels. Callers read these fields after construction,
 * and nothing here sets text or listeners. bind walks the children in a fixed order and fails with
 * a NullPointerException naming the first id it does not find.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class Login1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as ImageView although named like a button, so only ImageView and View methods apply
   * without a cast.
   */
  @NonNull
  public final ImageView btnNext;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final CheckBox chkSave;

  @NonNull
  public final TextView lblForgotPassword;

  @NonNull
  public final TextView lblSignUp;

  @NonNull
  public final TextView lblVersion;

  @NonNull
  public final EditText tbxLogin;

  @NonNull
  public final EditText tbxPassword;

  private Login1Binding(@NonNull LinearLayout rootView, @NonNull ImageView btnNext,
      @NonNull Button btnSignIn, @NonNull CheckBox chkSave, @NonNull TextView lblForgotPassword,
      @NonNull TextView lblSignUp, @NonNull TextView lblVersion, @NonNull EditText tbxLogin,
      @NonNull EditText tbxPassword) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.btnSignIn = btnSignIn;
    this.chkSave = chkSave;
    this.lblForgotPassword = lblForgotPassword;
    this.lblSignUp = lblSignUp;
    this.lblVersion = lblVersion;
    this.tbxLogin = tbxLogin;
    this.tbxPassword = tbxPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Login1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Login1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Returns the inflated root, not parent, because attachToRoot is false; parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.login_1, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws here, before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Login1Binding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Order matters for the message: with btnNext and tbxPassword both absent, bind stops at
      // this first check and only btnNext is reported.
      id = R.id.btnNext;
      ImageView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.btnSignIn;
      Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.chkSave;
      CheckBox chkSave = ViewBindings.findChildViewById(rootView, id);
      if (chkSave == null) {
        break missingId;
      }

      id = R.id.lblForgotPassword;
      TextView lblForgotPassword = ViewBindings.findChildViewById(rootView, id);
      if (lblForgotPassword == null) {
        break missingId;
      }

      id = R.id.lblSignUp;
      TextView lblSignUp = ViewBindings.findChildViewById(rootView, id);
      if (lblSignUp == null) {
        break missingId;
      }

      id = R.id.lblVersion;
      TextView lblVersion = ViewBindings.findChildViewById(rootView, id);
      if (lblVersion == null) {
        break missingId;
      }

      id = R.id.tbxLogin;
      EditText tbxLogin = ViewBindings.findChildViewById(rootView, id);
      if (tbxLogin == null) {
        break missingId;
      }

      id = R.id.tbxPassword;
      EditText tbxPassword = ViewBindings.findChildViewById(rootView, id);
      if (tbxPassword == null) {
        break missingId;
      }

      // All eight lookups succeeded; the root must also be a LinearLayout for this cast.
      return new Login1Binding((LinearLayout) rootView, btnNext, btnSignIn, chkSave,
          lblForgotPassword, lblSignUp, lblVersion, tbxLogin, tbxPassword);
    }
    // For example, com.elledor.app:id/chkSave when only the checkbox is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
