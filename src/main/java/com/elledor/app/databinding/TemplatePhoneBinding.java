/*
 * Binds the template_phone layout, a LinearLayout holding an action button, an edit field and two
 * text labels, and exposes them as final fields. The inflate overloads create the tree and hand it
 * to bind, which looks up btnAction, lblHelp, lblLabel and tbxEdit in that order. The binding is
 * built only when all four views exist; otherwise bind throws naming the first one missing.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TemplatePhoneBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final EditText tbxEdit;

  private TemplatePhoneBinding(@NonNull LinearLayout rootView, @NonNull Button btnAction,
      @NonNull TextView lblHelp, @NonNull TextView lblLabel, @NonNull EditText tbxEdit) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
    this.tbxEdit = tbxEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplatePhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, returning a detached view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatePhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, supplies layout parameters for the root, while the actual attaching
    // happens only through addView when attachToParent is true.
    View root = inflater.inflate(R.layout.template_phone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatePhoneBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // btnAction is searched first, so a layout missing it fails at once and the remaining three
      // ids are not looked up.
      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.lblHelp;
      TextView lblHelp = ViewBindings.findChildViewById(rootView, id);
      if (lblHelp == null) {
        break missingId;
      }

      id = R.id.lblLabel;
      TextView lblLabel = ViewBindings.findChildViewById(rootView, id);
      if (lblLabel == null) {
        break missingId;
      }

      id = R.id.tbxEdit;
      // A view under tbxEdit that is not an EditText throws ClassCastException here rather than
      // being reported as missing.
      EditText tbxEdit = ViewBindings.findChildViewById(rootView, id);
      if (tbxEdit == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four lookups succeed.
      return new TemplatePhoneBinding((LinearLayout) rootView, btnAction, lblHelp, lblLabel,
          tbxEdit);
    }
    // Turns the id left in place by the failing break into its resource name, such as one ending
    // in id/tbxEdit, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
