/*
 * Binds the views of the locations layout: inflate creates the hierarchy from R.layout.locations
 * and hands it to bind, which finds three required children under its root and keeps them in final
 * fields with the root. bind checks btnAdd, lvwLocations and tbxFilter in that order and throws a
 * NullPointerException naming the first one it cannot find.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class LocationsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final ListView lvwLocations;

  @NonNull
  public final EditText tbxFilter;

  private LocationsBinding(@NonNull LinearLayout rootView, @NonNull Button btnAdd,
      @NonNull ListView lvwLocations, @NonNull EditText tbxFilter) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.lvwLocations = lvwLocations;
    this.tbxFilter = tbxFilter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching returns the new root rather than parent, which is
    // the view bind needs.
    View root = inflater.inflate(R.layout.locations, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.btnAdd;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.lvwLocations;
      ListView lvwLocations = ViewBindings.findChildViewById(rootView, id);
      if (lvwLocations == null) {
        break missingId;
      }

      id = R.id.tbxFilter;
      EditText tbxFilter = ViewBindings.findChildViewById(rootView, id);
      if (tbxFilter == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException.
      return new LocationsBinding((LinearLayout) rootView, btnAdd, lvwLocations, tbxFilter);
    }
    // For example, if only tbxFilter is absent, btnAdd and lvwLocations are found first and id
    // ends as the tbxFilter id, giving a name like com.elledor.app:id/tbxFilter.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
