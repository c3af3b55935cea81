/*
 * Binds the views of the location_view layout: inflate builds the hierarchy and passes its root to
 * bind, which looks up seven required children by id under that root and keeps them in final
 * fields next to the root. A caller can inflate through this class or call bind on a view it
 * already inflated, and both paths end in the same bind call. A child that cannot be found stops
 * bind with a NullPointerException naming the first such id, and a root that is not a LinearLayout
 * fails the cast in bind.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class LocationViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final Button btnNewSurvey;

  @NonNull
  public final Button btnShowMap;

  @NonNull
  public final LinearLayout fieldsLayout;

  @NonNull
  public final ImageView imgTag;

  @NonNull
  public final ListView lstActions;

  @NonNull
  public final TextView tbxTitle;

  private LocationViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actionsLayout,
      @NonNull Button btnNewSurvey, @NonNull Button btnShowMap, @NonNull LinearLayout fieldsLayout,
      @NonNull ImageView imgTag, @NonNull ListView lstActions, @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.actionsLayout = actionsLayout;
    this.btnNewSurvey = btnNewSurvey;
    this.btnShowMap = btnShowMap;
    this.fieldsLayout = fieldsLayout;
    this.imgTag = imgTag;
    this.lstActions = lstActions;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params for the root, so the
    // root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for the root
    // but still return the inflated root rather than parent, so bind always receives the layout's
    // own root; attaching is done explicitly below.
    View root = inflater.inflate(R.layout.location_view, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      // Lookups run in field order, so if btnNewSurvey and imgTag were both absent, id would still
      // hold the btnNewSurvey id when the block is left, and only that one is reported.
      id = R.id.actionsLayout;
      LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = R.id.btnNewSurvey;
      Button btnNewSurvey = ViewBindings.findChildViewById(rootView, id);
      if (btnNewSurvey == null) {
        break missingId;
      }

      id = R.id.btnShowMap;
      Button btnShowMap = ViewBindings.findChildViewById(rootView, id);
      if (btnShowMap == null) {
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

      id = R.id.lstActions;
      ListView lstActions = ViewBindings.findChildViewById(rootView, id);
      if (lstActions == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeeded; the cast also requires the layout root
      // itself to be a LinearLayout.
      return new LocationViewBinding((LinearLayout) rootView, actionsLayout, btnNewSurvey,
          btnShowMap, fieldsLayout, imgTag, lstActions, tbxTitle);
    }
    // The name is package-qualified, e.g. com.elledor.app:id/tbxTitle when only that view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
