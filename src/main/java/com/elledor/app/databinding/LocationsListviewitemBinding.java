/*
 * Binds the views of one locations_listviewitem row: inflate builds the row from its layout, and
 * bind collects the icon and three text views found under the row's LinearLayout root. Each
 * instance is tied to the single row view passed to bind and keeps the same child references for
 * its whole life. A child that cannot be found ends bind with a NullPointerException naming the
 * first such id.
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

public final class LocationsListviewitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView tbxQtty;

  @NonNull
  public final TextView txvContent;

  @NonNull
  public final TextView txvTitle;

  private LocationsListviewitemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgIcon,
      @NonNull TextView tbxQtty, @NonNull TextView txvContent, @NonNull TextView txvTitle) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.tbxQtty = tbxQtty;
    this.txvContent = txvContent;
    this.txvTitle = txvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationsListviewitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationsListviewitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only so the inflater can produce layout params suited to it; attaching is
    // left to the check below.
    View root = inflater.inflate(R.layout.locations_listviewitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationsListviewitemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      // Checked after imgIcon, so if both are absent the error names imgIcon, not tbxQtty.
      id = R.id.tbxQtty;
      TextView tbxQtty = ViewBindings.findChildViewById(rootView, id);
      if (tbxQtty == null) {
        break missingId;
      }

      id = R.id.txvContent;
      TextView txvContent = ViewBindings.findChildViewById(rootView, id);
      if (txvContent == null) {
        break missingId;
      }

      id = R.id.txvTitle;
      TextView txvTitle = ViewBindings.findChildViewById(rootView, id);
      if (txvTitle == null) {
        break missingId;
      }

      // All four children were found; the cast needs the row's root to be a LinearLayout.
      return new LocationsListviewitemBinding((LinearLayout) rootView, imgIcon, tbxQtty,
          txvContent, txvTitle);
    }
    // getResourceName turns the stored id into its package-qualified name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
