/*
 * Binds the location_info layout, a LinearLayout with two buttons, a fields container, a tag image
 * and a title text. inflate produces the view tree and defers to bind, which resolves the five
 * children in sequence. bind returns the holder only if all five are present and throws otherwise.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class LocationInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final Button btnLeft;

  @NonNull
  public final LinearLayout fieldsLayout;

  @NonNull
  public final ImageView imgTag;

  @NonNull
  public final TextView tbxTitle;

  private LocationInfoBinding(@NonNull LinearLayout rootView, @NonNull Button btnAction,
      @NonNull Button btnLeft, @NonNull LinearLayout fieldsLayout, @NonNull ImageView imgTag,
      @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnLeft = btnLeft;
    this.fieldsLayout = fieldsLayout;
    this.imgTag = imgTag;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent only for layout params. The boolean that follows decides attachment on its own,
    // and true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.location_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each id is stored before its search, so a failure leaves the offending id behind. The
      // order is btnAction, btnLeft, fieldsLayout, imgTag, tbxTitle.
      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btnLeft;
      Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.fieldsLayout;
      LinearLayout fieldsLayout = ViewBindings.findChildViewById(rootView, id);
      if (fieldsLayout == null) {
        break missingId;
      }

      id = R.id.imgTag;
      ImageView imgTag = ViewBindings.findChildViewById(rootView, id);
      if (imgTag == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      // Constructed only after every lookup succeeded. The root must be a LinearLayout or the cast
      // throws.
      return new LocationInfoBinding((LinearLayout) rootView, btnAction, btnLeft, fieldsLayout,
          imgTag, tbxTitle);
    }
    // If imgTag is missing, for example, the search stops there and the message names imgTag even
    // when tbxTitle is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
