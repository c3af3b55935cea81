/*
 * Binds the barcode_manualentry layout, which exposes a single EditText under a LinearLayout root.
 * With only one child to find, bind checks it directly instead of using a labeled block. Both
 * inflate overloads end in that call.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class BarcodeManualentryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText tbxBarCode;

  private BarcodeManualentryBinding(@NonNull LinearLayout rootView, @NonNull EditText tbxBarCode) {
    this.rootView = rootView;
    this.tbxBarCode = tbxBarCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BarcodeManualentryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarcodeManualentryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent supplies layout params only. Attaching happens only on request and then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.barcode_manualentry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodeManualentryBinding bind(@NonNull View rootView) {
    int id = R.id.tbxBarCode;
    EditText tbxBarCode = ViewBindings.findChildViewById(rootView, id);
    // The message uses the resource name of tbxBarCode, so it ends in id/tbxBarCode.
    if (tbxBarCode == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // This line is reached only when tbxBarCode was found; the root cast requires a LinearLayout.
    return new BarcodeManualentryBinding((LinearLayout) rootView, tbxBarCode);
  }
}
