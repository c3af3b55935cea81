/*
 * Binds the signup form layout, whose root is a ScrollView, to a holder with a sign-up button, two
 * labels and seven EditText fields. inflate creates the tree and bind looks up each child by id,
 * stopping at the first missing one and throwing with its resource name. The scrollView1 field is
 * not looked up: it is the root itself, so it and getRoot return the same view.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class SignupBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnSignUp;

  @NonNull
  public final TextView lblPrivacyPolicy;

  @NonNull
  public final TextView lblTitle;

  /**
   * Holds the same object as rootView, set from the cast root in bind.
   */
  @NonNull
  public final ScrollView scrollView1;

  @NonNull
  public final EditText tbxCompany;

  @NonNull
  public final EditText tbxEmail;

  @NonNull
  public final EditText tbxFirstName;

  @NonNull
  public final EditText tbxJobTitle;

  @NonNull
  public final EditText tbxLastName;

  @NonNull
  public final EditText tbxPhone;

  @NonNull
  public final EditText tbxPostalCode;

  /**
   * Twelve parameters in field order. The text fields share one type, so swapping two would
   * compile yet bind the wrong inputs.
   */
  private SignupBinding(@NonNull ScrollView rootView, @NonNull Button btnSignUp,
      @NonNull TextView lblPrivacyPolicy, @NonNull TextView lblTitle,
      @NonNull ScrollView scrollView1, @NonNull EditText tbxCompany, @NonNull EditText tbxEmail,
      @NonNull EditText tbxFirstName, @NonNull EditText tbxJobTitle, @NonNull EditText tbxLastName,
      @NonNull EditText tbxPhone, @NonNull EditText tbxPostalCode) {
    this.rootView = rootView;
    this.btnSignUp = btnSignUp;
    this.lblPrivacyPolicy = lblPrivacyPolicy;
    this.lblTitle = lblTitle;
    this.scrollView1 = scrollView1;
    this.tbxCompany = tbxCompany;
    this.tbxEmail = tbxEmail;
    this.tbxFirstName = tbxFirstName;
    this.tbxJobTitle = tbxJobTitle;
    this.tbxLastName = tbxLastName;
    this.tbxPhone = tbxPhone;
    this.tbxPostalCode = tbxPostalCode;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with false gives the ScrollView the parent's layout params yet returns the
    // ScrollView itself, which bind casts. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.signup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // The ten id lookups run in the order below and the first null breaks out, so a layout missing
    // both tbxEmail and tbxPhone reports tbxEmail.
    missingId: {
      id = R.id.btnSignUp;
      Button btnSignUp = ViewBindings.findChildViewById(rootView, id);
      if (btnSignUp == null) {
        break missingId;
      }

      id = R.id.lblPrivacyPolicy;
      TextView lblPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (lblPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      // The root itself serves as scrollView1, so no id is checked here and id still names
      // lblTitle. A root that is not a ScrollView throws ClassCastException at this cast, before
      // any text field is looked up.
      ScrollView scrollView1 = (ScrollView) rootView;

      id = R.id.tbxCompany;
      EditText tbxCompany = ViewBindings.findChildViewById(rootView, id);
      if (tbxCompany == null) {
        break missingId;
      }

      id = R.id.tbxEmail;
      EditText tbxEmail = ViewBindings.findChildViewById(rootView, id);
      if (tbxEmail == null) {
        break missingId;
      }

      id = R.id.tbxFirstName;
      EditText tbxFirstName = ViewBindings.findChildViewById(rootView, id);
      if (tbxFirstName == null) {
        break missingId;
      }

      id = R.id.tbxJobTitle;
      EditText tbxJobTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxJobTitle == null) {
        break missingId;
      }

      id = R.id.tbxLastName;
      EditText tbxLastName = ViewBindings.findChildViewById(rootView, id);
      if (tbxLastName == null) {
        break missingId;
      }

      id = R.id.tbxPhone;
      EditText tbxPhone = ViewBindings.findChildViewById(rootView, id);
      if (tbxPhone == null) {
        break missingId;
      }

      id = R.id.tbxPostalCode;
      EditText tbxPostalCode = ViewBindings.findChildViewById(rootView, id);
      if (tbxPostalCode == null) {
        break missingId;
      }

      // rootView and scrollView1 are passed as the same ScrollView object.
      return new SignupBinding((ScrollView) rootView, btnSignUp, lblPrivacyPolicy, lblTitle,
          scrollView1, tbxCompany, tbxEmail, tbxFirstName, tbxJobTitle, tbxLastName, tbxPhone,
          tbxPostalCode);
    }
    // Names the failed child, e.g. ending in id/tbxPostalCode when only that field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
