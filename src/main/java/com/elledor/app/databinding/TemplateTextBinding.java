/*
 * Binds a view tree from the template_text layout and keeps a help label, a caption label and an
 * edit field as final public fields beside the root that getRoot returns. Instances come only from
 * bind, either called directly or reached through the inflate overloads, which inflate first and
 * then bind. Each child is found once, when the instance is created.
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

/**
 * Metin giricisi şablonu
 */
public final class TemplateTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final EditText tbxEdit;

  private TemplateTextBinding(@NonNull LinearLayout rootView, @NonNull TextView lblHelp,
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
  public static TemplateTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the root's layout attributes resolve.
    // The manual addView below then needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.template_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateTextBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order and stop at the first null, and that view's id stays in id for
    // the error message.
    missingId: {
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

      return new TemplateTextBinding((LinearLayout) rootView, lblHelp, lblLabel, tbxEdit);
    }
    // getResourceName gives the name in package:type/entry form, which is appended to the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
