/*
 * Holds ready references to the views of the spinner_drowdown_item layout, whose root is a
 * LinearLayout with one required TextView inside. Both inflate overloads build the view tree and
 * hand it to bind. bind either returns a binding or throws an exception naming the missing view,
 * so callers read tvwSpinnerDrowdownItem or getRoot() without any further lookups.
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

public final class SpinnerDrowdownItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvwSpinnerDrowdownItem;

  private SpinnerDrowdownItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvwSpinnerDrowdownItem) {
    this.rootView = rootView;
    this.tvwSpinnerDrowdownItem = tvwSpinnerDrowdownItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerDrowdownItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerDrowdownItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here: the parent only supplies layout params, and attaching is done
    // separately below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.spinner_drowdown_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerDrowdownItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvw_spinner_drowdown_item;
      TextView tvwSpinnerDrowdownItem = ViewBindings.findChildViewById(rootView, id);
      if (tvwSpinnerDrowdownItem == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view handed in is not a LinearLayout.
      return new SpinnerDrowdownItemBinding((LinearLayout) rootView, tvwSpinnerDrowdownItem);
    }
    // id still holds the identifier whose lookup failed, so the message ends with its full
    // resource name, of the form package:id/tvw_spinner_drowdown_item.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
