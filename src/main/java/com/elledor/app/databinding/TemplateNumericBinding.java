/*
 * Binds the template_numeric layout, a LinearLayout holding a help label, a label and an edit
 * field, and exposes those three views as final fields. The inflate overloads create the view tree
 * and pass it to bind, which looks up lblHelp, lblLabel and tbxEdit in order. Any missing view
 * stops bind with a NullPointerException naming that id, so a returned binding always has all
 * three fields set.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TemplateNumericBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final EditText tbxEdit;

  private TemplateNumericBinding(@NonNull LinearLayout rootView, @NonNull TextView lblHelp,
      @NonNull TextView lblLabel, @NonNull EditText tbxEdit) {
    this.rootView = rootView;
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
  public static TemplateNumericBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent; the result is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateNumericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout parameters here; adding to it happens below and only when
    // attachToParent is true, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.template_numeric, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateNumericBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Searching starts with lblHelp, so a layout without lblHelp fails at once and the other two
      // ids are never looked up.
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
      EditText tbxEdit = ViewBindings.findChildViewById(rootView, id);
      if (tbxEdit == null) {
        break missingId;
      }

      // Casting the root to LinearLayout happens last, after the three children are found.
      return new TemplateNumericBinding((LinearLayout) rootView, lblHelp, lblLabel, tbxEdit);
    }
    // Converts the failing id into its resource name for the message, e.g. a layout without
    // tbxEdit gives a name ending in id/tbxEdit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
