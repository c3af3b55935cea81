/*
 * Binds the rawdata layout: a LinearLayout holding a ListView and a SwitchCompat. inflate builds
 * the tree, and bind locates both children by id and fails fast if either is missing. The holder
 * then gives callers typed access to them.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class RawdataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView lvw;

  /**
   * Declared as the AndroidX SwitchCompat, so the view with this id must be that class or a
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final SwitchCompat swIgnitionStatus;

  private RawdataBinding(@NonNull LinearLayout rootView, @NonNull ListView lvw,
      @NonNull SwitchCompat swIgnitionStatus) {
    this.rootView = rootView;
    this.lvw = lvw;
    this.swIgnitionStatus = swIgnitionStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RawdataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RawdataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false returns the LinearLayout root. When attachToParent is true the root is then added to
    // parent, which must not be null.
    View root = inflater.inflate(R.layout.rawdata, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RawdataBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Stops at the first missing child: lvw is looked up first, then swIgnitionStatus.
    missingId: {
      id = R.id.lvw;
      ListView lvw = ViewBindings.findChildViewById(rootView, id);
      if (lvw == null) {
        break missingId;
      }

      id = R.id.swIgnitionStatus;
      SwitchCompat swIgnitionStatus = ViewBindings.findChildViewById(rootView, id);
      if (swIgnitionStatus == null) {
        break missingId;
      }

      return new RawdataBinding((LinearLayout) rootView, lvw, swIgnitionStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
