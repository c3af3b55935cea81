/*
 * Wraps the listsdet_selector layout, whose root is a ListView that is also exposed as lst. With
 * no children to look up, bind reduces to a null check and a cast, and both fields end up pointing
 * at the same view.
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

public final class ListsdetSelectorBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView lst;

  private ListsdetSelectorBinding(@NonNull ListView rootView, @NonNull ListView lst) {
    this.rootView = rootView;
    this.lst = lst;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static ListsdetSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListsdetSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listsdet_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListsdetSelectorBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast is the only check on the layout's shape. A root of any other type fails here with
    // ClassCastException rather than a missing-id message.
    ListView lst = (ListView) rootView;

    return new ListsdetSelectorBinding((ListView) rootView, lst);
  }
}
