/*
 * Wraps a view tree with a LinearLayout root and exposes nine required children as public final
 * fields: a Spinner, a LinearLayout, two TextViews and five EditTexts. Both inflate overloads
 * finish in bind, which looks each child up by id in the order the fields are declared. It
 * constructs the holder only when all nine are found. The first id that yields null ends the
 * lookups and is turned into an exception naming that id.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TemplateCreditcardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Spinner ddlTypes;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final EditText tbxCVV;

  @NonNull
  public final EditText tbxCardNumber;

  @NonNull
  public final EditText tbxExpDay;

  @NonNull
  public final EditText tbxExpMonth;

  @NonNull
  public final EditText tbxHolderName;

  private TemplateCreditcardBinding(@NonNull LinearLayout rootView, @NonNull Spinner ddlTypes,
      @NonNull LinearLayout layoutContent, @NonNull TextView lblHelp, @NonNull TextView lblLabel,
      @NonNull EditText tbxCVV, @NonNull EditText tbxCardNumber, @NonNull EditText tbxExpDay,
      @NonNull EditText tbxExpMonth, @NonNull EditText tbxHolderName) {
    this.rootView = rootView;
    this.ddlTypes = ddlTypes;
    this.layoutContent = layoutContent;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
    this.tbxCVV = tbxCVV;
    this.tbxCardNumber = tbxCardNumber;
    this.tbxExpDay = tbxExpDay;
    this.tbxExpMonth = tbxExpMonth;
    this.tbxHolderName = tbxHolderName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateCreditcardBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the inflated root is detached and gets no layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateCreditcardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given false even when attachToParent is true, because parent only shapes the
    // layout params here and the root is added by hand below.
    View root = inflater.inflate(R.layout.template_creditcard, parent, false);
    if (attachToParent) {
      // With attachToParent true and parent null this throws NullPointerException before any
      // lookup runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateCreditcardBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.ddlTypes;
      Spinner ddlTypes = ViewBindings.findChildViewById(rootView, id);
      if (ddlTypes == null) {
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

      id = R.id.tbxCVV;
      EditText tbxCVV = ViewBindings.findChildViewById(rootView, id);
      if (tbxCVV == null) {
        break missingId;
      }

      id = R.id.tbxCardNumber;
      EditText tbxCardNumber = ViewBindings.findChildViewById(rootView, id);
      if (tbxCardNumber == null) {
        break missingId;
      }

      id = R.id.tbxExpDay;
      EditText tbxExpDay = ViewBindings.findChildViewById(rootView, id);
      if (tbxExpDay == null) {
        break missingId;
      }

      id = R.id.tbxExpMonth;
      EditText tbxExpMonth = ViewBindings.findChildViewById(rootView, id);
      if (tbxExpMonth == null) {
        break missingId;
      }

      id = R.id.tbxHolderName;
      EditText tbxHolderName = ViewBindings.findChildViewById(rootView, id);
      if (tbxHolderName == null) {
        break missingId;
      }

      return new TemplateCreditcardBinding((LinearLayout) rootView, ddlTypes, layoutContent, lblHelp,
          lblLabel, tbxCVV, tbxCardNumber, tbxExpDay, tbxExpMonth, tbxHolderName);
    }
    // Reached only through a break, so id still holds the failing lookup; for example, a tree
    // lacking both tbxCVV and tbxExpDay reports tbxCVV, the fifth lookup, and the later lookups
    // are not tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
