/*
 * Binds the spinner_item_icon layout: a LinearLayout root with an ImageView and a TextView inside.
 * Both inflate overloads create the tree from the layout and delegate to bind. bind finds imgIcon
 * and then tvwSpinnerItem, and either wraps them with the root in a new binding or throws an
 * exception naming the child that was not found.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class SpinnerItemIconBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView tvwSpinnerItem;

  private SpinnerItemIconBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgIcon,
      @NonNull TextView tvwSpinnerItem) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.tvwSpinnerItem = tvwSpinnerItem;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated unattached; when attachToParent is true it is added afterwards
    // with addView, which fails if parent is null.
    View root = inflater.inflate(R.layout.spinner_item_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemIconBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in field order, so if imgIcon is missing the search stops here and
      // tvw_spinner_item is never checked.
      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.tvw_spinner_item;
      TextView tvwSpinnerItem = ViewBindings.findChildViewById(rootView, id);
      if (tvwSpinnerItem == null) {
        break missingId;
      }

      // Reached only when both children were found; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new SpinnerItemIconBinding((LinearLayout) rootView, imgIcon, tvwSpinnerItem);
    }
    // id names whichever lookup broke out of the block, e.g. tvw_spinner_item when only the text
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
