/*
 * Binds the spinner_item_color layout: a LinearLayout root holding a nested LinearLayout and a
 * TextView. inflate turns the layout into a view tree and passes it to bind. bind looks up the two
 * children in a fixed order and returns a binding holding them. If either child is absent, it
 * throws an exception naming the first one it failed to find.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class SpinnerItemColorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutColor;

  @NonNull
  public final TextView tvwSpinnerItem;

  private SpinnerItemColorBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layoutColor, @NonNull TextView tvwSpinnerItem) {
    this.rootView = rootView;
    this.layoutColor = layoutColor;
    this.tvwSpinnerItem = tvwSpinnerItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemColorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no parent layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.spinner_item_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemColorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each lookup stores its id before searching, so a break leaves id on the missing view;
      // layoutColor is checked first, so if both views are missing only layoutColor is reported.
      id = R.id.layoutColor;
      LinearLayout layoutColor = ViewBindings.findChildViewById(rootView, id);
      if (layoutColor == null) {
        break missingId;
      }

      id = R.id.tvw_spinner_item;
      TextView tvwSpinnerItem = ViewBindings.findChildViewById(rootView, id);
      if (tvwSpinnerItem == null) {
        break missingId;
      }

      return new SpinnerItemColorBinding((LinearLayout) rootView, layoutColor, tvwSpinnerItem);
    }
    // getResourceName turns the numeric id into a package:type/entry string for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
