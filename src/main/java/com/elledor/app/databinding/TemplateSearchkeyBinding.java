/*
 * Binds the template_searchkey layout, a LinearLayout root with barcode and RFID buttons, two
 * labels and an EditText, into final fields. Both inflate overloads inflate without attaching,
 * optionally add the root to the parent, and end in bind. bind resolves btnBarcode, btnRFID,
 * lblHelp, lblLabel and tbxEdit in that order and throws with the resource name of the first one
 * it cannot find. The fields are final and set once in the private constructor.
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

public final class TemplateSearchkeyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBarcode;

  @NonNull
  public final Button btnRFID;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final EditText tbxEdit;

  private TemplateSearchkeyBinding(@NonNull LinearLayout rootView, @NonNull Button btnBarcode,
      @NonNull Button btnRFID, @NonNull TextView lblHelp, @NonNull TextView lblLabel,
      @NonNull EditText tbxEdit) {
    this.rootView = rootView;
    this.btnBarcode = btnBarcode;
    this.btnRFID = btnRFID;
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
  public static TemplateSearchkeyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateSearchkeyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; with attachToParent true it must be non-null,
    // otherwise the manual addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.template_searchkey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateSearchkeyBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.btnBarcode;
      Button btnBarcode = ViewBindings.findChildViewById(rootView, id);
      if (btnBarcode == null) {
        break missingId;
      }

      id = R.id.btnRFID;
      Button btnRFID = ViewBindings.findChildViewById(rootView, id);
      if (btnRFID == null) {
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

      id = R.id.tbxEdit;
      EditText tbxEdit = ViewBindings.findChildViewById(rootView, id);
      if (tbxEdit == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed; the root cast throws ClassCastException for a
      // root that is not a LinearLayout.
      return new TemplateSearchkeyBinding((LinearLayout) rootView, btnBarcode, btnRFID, lblHelp,
          lblLabel, tbxEdit);
    }
    // Since tbxEdit is searched last, a layout lacking only the EditText still resolves the four
    // views before it and then reports tbxEdit here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
