/*
 * Holds typed references to the views of the template_addressline layout: a LinearLayout root with
 * two Buttons, a nested LinearLayout, three TextViews and a single EditText. The inflate overloads
 * hand the new root to bind. bind resolves all seven children by id before the private constructor
 * stores them.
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

public final class TemplateAddresslineBinding implements ViewBinding {
  /**
   * This is the view getRoot returns, the same one bind received, so adding or removing it places
   * or removes the whole template.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final Button btnValidate;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final TextView lblLocation;

  @NonNull
  public final EditText tbxAddress;

  private TemplateAddresslineBinding(@NonNull LinearLayout rootView, @NonNull Button btnAction,
      @NonNull Button btnValidate, @NonNull LinearLayout layoutContent, @NonNull TextView lblHelp,
      @NonNull TextView lblLabel, @NonNull TextView lblLocation, @NonNull EditText tbxAddress) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnValidate = btnValidate;
    this.layoutContent = layoutContent;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
    this.lblLocation = lblLocation;
    this.tbxAddress = tbxAddress;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateAddresslineBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the result is detached, and its root has no
    // container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateAddresslineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.template_addressline, parent, false);
    // Attaching needs a non-null parent here. The addView happens before bind, so a bind failure
    // leaves the root added.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateAddresslineBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run in a fixed order, btnAction first and tbxAddress last. Only the first missing
      // id is reported, even if several views are absent.
      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btnValidate;
      Button btnValidate = ViewBindings.findChildViewById(rootView, id);
      if (btnValidate == null) {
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

      id = R.id.lblLocation;
      TextView lblLocation = ViewBindings.findChildViewById(rootView, id);
      if (lblLocation == null) {
        break missingId;
      }

      id = R.id.tbxAddress;
      EditText tbxAddress = ViewBindings.findChildViewById(rootView, id);
      if (tbxAddress == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeed; the root must be a LinearLayout or the cast
      // throws.
      return new TemplateAddresslineBinding((LinearLayout) rootView, btnAction, btnValidate,
          layoutContent, lblHelp, lblLabel, lblLocation, tbxAddress);
    }
    // Resolves the id left by the failed lookup. If btnValidate were absent, id would hold
    // R.id.btnValidate and the message would end with its package:id/btnValidate name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
