/*
 * Binds the qr_generator layout, a LinearLayout with a Button and an ImageView for the QR code.
 * bind finds both by id, and the holder exposes them to the caller.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class QrGeneratorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Filled by bind from R.id.btnLeft and checked non-null before construction.
   */
  @NonNull
  public final Button btnLeft;

  @NonNull
  public final ImageView imgQRCode;

  private QrGeneratorBinding(@NonNull LinearLayout rootView, @NonNull Button btnLeft,
      @NonNull ImageView imgQRCode) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.imgQRCode = imgQRCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrGeneratorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QrGeneratorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params. Attaching here instead
    // would make inflate return the parent, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.qr_generator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrGeneratorBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // btnLeft is checked before imgQRCode, so when both are missing the exception names btnLeft.
    missingId: {
      id = R.id.btnLeft;
      Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.imgQRCode;
      ImageView imgQRCode = ViewBindings.findChildViewById(rootView, id);
      if (imgQRCode == null) {
        break missingId;
      }

      // Casting rootView assumes the layout root is a LinearLayout, matching the rootView field
      // type.
      return new QrGeneratorBinding((LinearLayout) rootView, btnLeft, imgQRCode);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
