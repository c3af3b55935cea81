/*
 * Binds a signature-entry screen to typed fields: OK, Clear and Cancel buttons, two labels, a name
 * input, a RelativeLayout and the LinearLayout root. inflate loads the layout, optionally adds it
 * to a parent, and passes the root to bind. bind looks up the seven children by id in a fixed
 * order and throws a NullPointerException naming the first one missing. linearLayout1 is not a
 * separate child; it is the root cast to LinearLayout, so it and getRoot() return the same view.
 */
package com.alvatix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvatix.R;

public final class SignaturecaptureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final TextView lblSignBelow;

  @NonNull
  public final TextView lblTitle;

  /**
   * Same object as rootView, so layout changes made through either field affect the whole screen.
   */
  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final EditText tbxPrintName;

  /**
   * Private, so every instance comes from bind after all seven lookups have succeeded.
   */
  private SignaturecaptureBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnClear, @NonNull Button btnOk, @NonNull TextView lblSignBelow,
      @NonNull TextView lblTitle, @NonNull LinearLayout linearLayout1,
      @NonNull RelativeLayout relativeLayout, @NonNull EditText tbxPrintName) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnClear = btnClear;
    this.btnOk = btnOk;
    this.lblSignBelow = lblSignBelow;
    this.lblTitle = lblTitle;
    this.linearLayout1 = linearLayout1;
    this.relativeLayout = relativeLayout;
    this.tbxPrintName = tbxPrintName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignaturecaptureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignaturecaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attaching off, so the parent only provides layout parameters.
    // The step below does the adding and needs parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.signaturecapture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignaturecaptureBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id still set to the view it was seeking. If the three
    // buttons are found but lblSignBelow is not, the exception names R.id.lblSignBelow.
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnClear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.lblSignBelow;
      TextView lblSignBelow = ViewBindings.findChildViewById(rootView, id);
      if (lblSignBelow == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      // No id is set or checked for this step. A root that is not a LinearLayout fails here with a
      // ClassCastException rather than on the missing-view path.
      LinearLayout linearLayout1 = (LinearLayout) rootView;

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.tbxPrintName;
      EditText tbxPrintName = ViewBindings.findChildViewById(rootView, id);
      if (tbxPrintName == null) {
        break missingId;
      }

      return new SignaturecaptureBinding((LinearLayout) rootView, btnCancel, btnClear, btnOk,
          lblSignBelow, lblTitle, linearLayout1, relativeLayout, tbxPrintName);
    }
    // getResourceName maps the numeric id to its package:type/entry name, so the exception states
    // which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
