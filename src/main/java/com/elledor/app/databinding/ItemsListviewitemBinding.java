/*
 * Wraps the items_listviewitem layout, a LinearLayout holding an icon ImageView plus content and
 * title TextViews. inflate creates the tree and bind locates the three children. Callers can
 * therefore wrap either a freshly inflated row or an existing row view through bind.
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

public final class ItemsListviewitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView tbxContent;

  @NonNull
  public final TextView tbxTitle;

  private ItemsListviewitemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgIcon,
      @NonNull TextView tbxContent, @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.tbxContent = tbxContent;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemsListviewitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemsListviewitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is consulted only for layout params. Passing false keeps attachment under the
    // attachToParent flag, which is handled right after.
    View root = inflater.inflate(R.layout.items_listviewitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemsListviewitemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run imgIcon, tbxContent, then tbxTitle. If several are missing, only the first in
      // this order is reported, because id is overwritten just before each search.
      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.tbxContent;
      TextView tbxContent = ViewBindings.findChildViewById(rootView, id);
      if (tbxContent == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      // Root and children are captured once here. The fields are final, so wrapping a different
      // view requires a new call to bind.
      return new ItemsListviewitemBinding((LinearLayout) rootView, imgIcon, tbxContent, tbxTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
