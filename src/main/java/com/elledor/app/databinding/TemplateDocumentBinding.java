/*
 * Wraps a view tree with a LinearLayout root and exposes six required children, a Button, a
 * LinearLayout, two TextViews and two EditTexts, as public final fields. An instance is created
 * through bind, either directly on an existing view or through the inflate overloads. bind
 * searches for each child by id in declaration order and constructs the holder only when all six
 * are present, throwing for the first that is not.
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

public final class TemplateDocumentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final EditText tbxDocument;

  @NonNull
  public final EditText tbxName;

  private TemplateDocumentBinding(@NonNull LinearLayout rootView, @NonNull Button btnAction,
      @NonNull LinearLayout layoutContent, @NonNull TextView lblHelp, @NonNull TextView lblLabel,
      @NonNull EditText tbxDocument, @NonNull EditText tbxName) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.layoutContent = layoutContent;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
    this.tbxDocument = tbxDocument;
    this.tbxName = tbxName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to the three-argument overload with no parent and no attach, so the returned root
    // is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is passed here so that parent contributes layout params only, and whether to attach is
    // decided by attachToParent just after.
    View root = inflater.inflate(R.layout.template_document, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateDocumentBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnAction;
      // Lookups stop at the first null, so a layout missing several of these views reports only
      // the earliest one in this order.
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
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

      id = R.id.tbxDocument;
      EditText tbxDocument = ViewBindings.findChildViewById(rootView, id);
      if (tbxDocument == null) {
        break missingId;
      }

      id = R.id.tbxName;
      EditText tbxName = ViewBindings.findChildViewById(rootView, id);
      if (tbxName == null) {
        break missingId;
      }

      return new TemplateDocumentBinding((LinearLayout) rootView, btnAction, layoutContent, lblHelp,
          lblLabel, tbxDocument, tbxName);
    }
    // With btnAction and layoutContent present but lblHelp absent, the break leaves id as
    // R.id.lblHelp, so the message ends with the resource name of lblHelp.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
