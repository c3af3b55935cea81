/*
 * Gives typed access to the camera_control layout: a RelativeLayout root holding a TextureView, a
 * LinearLayout of actions and two buttons, one to switch camera and one to take a picture. Callers
 * inflate through either inflate overload or wrap an existing tree with bind. Both paths end in
 * bind, which resolves every child by id before constructing the binding, so a returned instance
 * never holds a null view.
 */
package com.alvatix.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvatix.R;

public final class CameraControlBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout actions;

  @NonNull
  public final Button btnSwitchCamera;

  @NonNull
  public final Button btnTakepicture;

  @NonNull
  public final TextureView texture;

  private CameraControlBinding(@NonNull RelativeLayout rootView, @NonNull LinearLayout actions,
      @NonNull Button btnSwitchCamera, @NonNull Button btnTakepicture,
      @NonNull TextureView texture) {
    this.rootView = rootView;
    this.actions = actions;
    this.btnSwitchCamera = btnSwitchCamera;
    this.btnTakepicture = btnTakepicture;
    this.texture = texture;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.camera_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraControlBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Children are checked in this order. With actions and btn_switchCamera present but
      // btn_takepicture absent, id still holds R.id.btn_takepicture when the block is left, and
      // the exception names that resource.
      id = R.id.actions;
      LinearLayout actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      id = R.id.btn_switchCamera;
      Button btnSwitchCamera = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchCamera == null) {
        break missingId;
      }

      id = R.id.btn_takepicture;
      Button btnTakepicture = ViewBindings.findChildViewById(rootView, id);
      if (btnTakepicture == null) {
        break missingId;
      }

      id = R.id.texture;
      TextureView texture = ViewBindings.findChildViewById(rootView, id);
      if (texture == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind is handed a view that is not a
      // RelativeLayout, even when all four children were found.
      return new CameraControlBinding((RelativeLayout) rootView, actions, btnSwitchCamera,
          btnTakepicture, texture);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
