/*
 * Wraps the online_selector layout, whose root is itself the ListView. bind therefore needs no
 * child lookups and stores the same view as both the root and lst.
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

public final class OnlineSelectorBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView lst;

  private OnlineSelectorBinding(@NonNull ListView rootView, @NonNull ListView lst) {
    this.rootView = rootView;
    this.lst = lst;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static OnlineSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnlineSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the ListView, not the parent. addView attaches it only when
    // asked, and so needs a non-null parent.
    View root = inflater.inflate(R.layout.online_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnlineSelectorBinding bind(@NonNull View rootView) {
    // Only a null root is rejected here; a root that is not a ListView fails at the cast below
    // with a ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new OnlineSelectorBinding((ListView) rootView, (ListView) rootView);
  }
}
