/*
 * Holds typed references to the template_calculate layout: a LinearLayout root with one Button,
 * two TextViews and one EditText. The inflate overloads create the view tree and delegate to bind.
 * bind resolves the four children by id in the order btnAction, lblHelp, lblLabel, tbxEdit, and
 * builds the binding once all are found.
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

public final class TemplateCalculateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  /**
   * The EditText itself is stored, not its text, so reading it later reflects whatever has been
   * typed by then.
   */
  @NonNull
  public final EditText tbxEdit;

  private TemplateCalculateBinding(@NonNull LinearLayout rootView, @NonNull Button btnAction,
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
  public static TemplateCalculateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateCalculateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and then calling addView attaches the root exactly once
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.template_calculate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateCalculateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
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

      // tbxEdit is looked up last, so the exception names it only when the three earlier views all
      // exist.
      id = R.id.tbxEdit;
      EditText tbxEdit = ViewBindings.findChildViewById(rootView, id);
      if (tbxEdit == null) {
        break missingId;
      }

      return new TemplateCalculateBinding((LinearLayout) rootView, btnAction, lblHelp, lblLabel,
          tbxEdit);
    }
    // For example, with tbxEdit absent, the message reads Missing required view with ID: followed
    // by its package:id/tbxEdit name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
