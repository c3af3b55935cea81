/*
 * Binds the locations_selector layout, whose root view is itself the list, so lst and the root
 * refer to one ListView and bind does no child lookup.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elledor.app.R;

public final class LocationsSelectorBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView lst;

  private LocationsSelectorBinding(@NonNull ListView rootView, @NonNull ListView lst) {
    this.rootView = rootView;
    this.lst = lst;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationsSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationsSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.locations_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationsSelectorBinding bind(@NonNull View rootView) {
    // Null is rejected up front with a NullPointerException whose message is only rootView, since
    // no child lookup runs that could fail first.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is anything other than a ListView.
    ListView lst = (ListView) rootView;

    return new LocationsSelectorBinding((ListView) rootView, lst);
  }
}
