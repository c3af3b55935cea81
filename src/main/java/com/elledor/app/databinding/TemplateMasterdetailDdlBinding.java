/*
 * Binds the template_masterdetail_ddl layout, which has two buttons and two text labels inside a
 * LinearLayout root, and exposes them as final fields. inflate creates the view and passes it to
 * bind; bind can also be called directly on a view that already exists. bind looks up btn, btnAdd,
 * lblHelp and lblLabel in that order and builds the binding only when all four are present.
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

public final class TemplateMasterdetailDdlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  private TemplateMasterdetailDdlBinding(@NonNull LinearLayout rootView, @NonNull Button btn,
      @NonNull Button btnAdd, @NonNull TextView lblHelp, @NonNull TextView lblLabel) {
    this.rootView = rootView;
    this.btn = btn;
    this.btnAdd = btnAdd;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateMasterdetailDdlBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the view must be added to a container by
    // the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateMasterdetailDdlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately so the value passed to bind is the layout root, not the parent
    // that LayoutInflater returns when it attaches.
    View root = inflater.inflate(R.layout.template_masterdetail_ddl, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateMasterdetailDdlBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // btn and btnAdd are distinct ids, and both must resolve; a layout missing btn is reported
      // as btn even if btnAdd is missing too.
      id = R.id.btn;
      Button btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.btnAdd;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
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

      // The root cast comes after the four lookups, so it throws ClassCastException only when
      // every child was found under a root that is not a LinearLayout.
      return new TemplateMasterdetailDdlBinding((LinearLayout) rootView, btn, btnAdd, lblHelp,
          lblLabel);
    }
    // Reached only through a break, when id holds the first id whose search returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
