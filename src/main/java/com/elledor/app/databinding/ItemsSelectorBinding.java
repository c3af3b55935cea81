/*
 * Wraps the items_selector layout, whose root is itself a ListView. bind performs no child
 * lookups: it casts the root and stores it both as rootView and as the public lst field, so the
 * two refer to the same object.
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

public final class ItemsSelectorBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView lst;

  private ItemsSelectorBinding(@NonNull ListView rootView, @NonNull ListView lst) {
    this.rootView = rootView;
    this.lst = lst;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemsSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemsSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.items_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemsSelectorBinding bind(@NonNull View rootView) {
    // This check makes a null root fail with a named NullPointerException before the cast. A root
    // that is not a ListView throws ClassCastException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ListView lst = (ListView) rootView;

    return new ItemsSelectorBinding((ListView) rootView, lst);
  }
}
