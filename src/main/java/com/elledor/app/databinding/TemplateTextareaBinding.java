/*
 * Gives typed access to the template_textarea layout: a LinearLayout root holding a help label, a
 * caption label and an edit field. inflate builds the tree and passes it to bind. bind resolves
 * each required child by id and, only if all are present, wraps them in a new instance whose
 * fields never change afterwards.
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
 * Çok satırlı metin girici
 */
public final class TemplateTextareaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final EditText tbxEdit;

  private TemplateTextareaBinding(@NonNull LinearLayout rootView, @NonNull TextView lblHelp,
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
  public static TemplateTextareaBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have nothing to resolve against, and the root
    // is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateTextareaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.template_textarea, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateTextareaBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path, with id still
    // holding the id that was not found.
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

      // A root that is not a LinearLayout makes this cast throw ClassCastException.
      return new TemplateTextareaBinding((LinearLayout) rootView, lblHelp, lblLabel, tbxEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
