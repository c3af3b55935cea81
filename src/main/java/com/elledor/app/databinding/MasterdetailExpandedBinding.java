/*
 * Binds the masterdetail_expanded layout, whose root is a single ListView exposed both through
 * getRoot and as lst, with no child lookup.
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

public final class MasterdetailExpandedBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView lst;

  private MasterdetailExpandedBinding(@NonNull ListView rootView, @NonNull ListView lst) {
    this.rootView = rootView;
    this.lst = lst;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static MasterdetailExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MasterdetailExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.masterdetail_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MasterdetailExpandedBinding bind(@NonNull View rootView) {
    // Null is rejected up front with a NullPointerException whose message is only the word
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a ListView throws ClassCastException here; otherwise lst and rootView end
    // up as the same object.
    ListView lst = (ListView) rootView;

    return new MasterdetailExpandedBinding((ListView) rootView, lst);
  }
}
