/*
 * Inflates or wraps the asset_history_activity layout and exposes only its root, since no child
 * views are looked up. Both inflate overloads end in bind, whose cast requires the layout's top
 * element to be a LinearLayout.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elledor.app.R;

public final class AssetHistoryActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private AssetHistoryActivityBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssetHistoryActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssetHistoryActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater take layout params from parent. Attaching
    // happens only on request, and then parent must not be null.
    View root = inflater.inflate(R.layout.asset_history_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssetHistoryActivityBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new AssetHistoryActivityBinding((LinearLayout) rootView);
  }
}
