/*
 * Binds the poilist_listviewitem row: a LinearLayout with an icon and three TextViews for
 * distance, link and title. inflate creates the row and bind fetches the four children by id. The
 * caller gets all of them filled or an exception.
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

public final class PoilistListviewitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView lblDistance;

  @NonNull
  public final TextView lblLink;

  @NonNull
  public final TextView lblTitle;

  /**
   * Argument order matches the field order; every argument is non-null because only bind calls
   * this, after its checks.
   */
  private PoilistListviewitemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgIcon,
      @NonNull TextView lblDistance, @NonNull TextView lblLink, @NonNull TextView lblTitle) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.lblDistance = lblDistance;
    this.lblLink = lblLink;
    this.lblTitle = lblTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PoilistListviewitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoilistListviewitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false the returned view is the row itself, which bind expects. parent only supplies
    // layout params and, when attachToParent is true, must be non-null.
    View root = inflater.inflate(R.layout.poilist_listviewitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoilistListviewitemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // The four lookups run imgIcon, lblDistance, lblLink, then lblTitle. The first null stops the
    // search, so a row missing both lblLink and lblTitle reports lblLink.
    missingId: {
      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.lblDistance;
      TextView lblDistance = ViewBindings.findChildViewById(rootView, id);
      if (lblDistance == null) {
        break missingId;
      }

      id = R.id.lblLink;
      TextView lblLink = ViewBindings.findChildViewById(rootView, id);
      if (lblLink == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root cast requires the layout root to be
      // a LinearLayout.
      return new PoilistListviewitemBinding((LinearLayout) rootView, imgIcon, lblDistance, lblLink,
          lblTitle);
    }
    // Converts the failing id to its resource name, so the message reads like "Missing required
    // view with ID: ...:id/lblLink".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
