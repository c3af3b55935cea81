/*
 * Binds the template_selectlist layout, a LinearLayout root with btn and btnEdit buttons, the
 * layoutDescriptors container and two labels, into final fields. Both inflate overloads inflate
 * without attaching, attach by hand on request, and pass the tree to bind. bind resolves btn,
 * btnEdit, layoutDescriptors, lblHelp and lblLabel in that order and throws on the first missing
 * child. It has the same shape as TemplatePoilistBinding except for btnEdit in place of btnAction
 * and no lblLocation.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TemplateSelectlistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn;

  @NonNull
  public final Button btnEdit;

  @NonNull
  public final LinearLayout layoutDescriptors;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  private TemplateSelectlistBinding(@NonNull LinearLayout rootView, @NonNull Button btn,
      @NonNull Button btnEdit, @NonNull LinearLayout layoutDescriptors, @NonNull TextView lblHelp,
      @NonNull TextView lblLabel) {
    this.rootView = rootView;
    this.btn = btn;
    this.btnEdit = btnEdit;
    this.layoutDescriptors = layoutDescriptors;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateSelectlistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateSelectlistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation, so a null parent with attachToParent true throws
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.template_selectlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateSelectlistBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.btn;
      Button btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      Button btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.layoutDescriptors;
      LinearLayout layoutDescriptors = ViewBindings.findChildViewById(rootView, id);
      if (layoutDescriptors == null) {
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

      // All five lookups succeeded; the cast throws ClassCastException if the layout root is not a
      // LinearLayout.
      return new TemplateSelectlistBinding((LinearLayout) rootView, btn, btnEdit, layoutDescriptors,
          lblHelp, lblLabel);
    }
    // Example: if btn resolves but btnEdit does not, id is R.id.btnEdit, the message names it, and
    // layoutDescriptors and the labels are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
