/*
 * Exposes the infowindow_general layout's LinearLayout root, with one Button and three TextViews,
 * as final fields. The inflate overloads produce the view tree and delegate to bind, which
 * resolves each child by id in a fixed order. The holder is constructed only after all four are
 * found, and its fields do not change afterwards.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class InfowindowGeneralBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOpen;

  @NonNull
  public final TextView lblAddress;

  @NonNull
  public final TextView lblMarkerName;

  @NonNull
  public final TextView lblPosition;

  private InfowindowGeneralBinding(@NonNull LinearLayout rootView, @NonNull Button btnOpen,
      @NonNull TextView lblAddress, @NonNull TextView lblMarkerName, @NonNull TextView lblPosition) {
    this.rootView = rootView;
    this.btnOpen = btnOpen;
    this.lblAddress = lblAddress;
    this.lblMarkerName = lblMarkerName;
    this.lblPosition = lblPosition;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfowindowGeneralBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfowindowGeneralBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.infowindow_general, parent, false);
    if (attachToParent) {
      // Reached only with attachToParent true, and parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfowindowGeneralBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in the shared local before searching, so whichever break fires, id
    // identifies the first missing view. If btnOpen and lblAddress are both absent, the message
    // names btnOpen.
    missingId: {
      id = R.id.btnOpen;
      Button btnOpen = ViewBindings.findChildViewById(rootView, id);
      if (btnOpen == null) {
        break missingId;
      }

      id = R.id.lblAddress;
      TextView lblAddress = ViewBindings.findChildViewById(rootView, id);
      if (lblAddress == null) {
        break missingId;
      }

      id = R.id.lblMarkerName;
      TextView lblMarkerName = ViewBindings.findChildViewById(rootView, id);
      if (lblMarkerName == null) {
        break missingId;
      }

      id = R.id.lblPosition;
      TextView lblPosition = ViewBindings.findChildViewById(rootView, id);
      if (lblPosition == null) {
        break missingId;
      }

      return new InfowindowGeneralBinding((LinearLayout) rootView, btnOpen, lblAddress,
          lblMarkerName, lblPosition);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the failure
    // message is readable rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
