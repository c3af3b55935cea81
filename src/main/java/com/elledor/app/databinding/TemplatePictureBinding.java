/*
 * Binds the template_picture layout, a LinearLayout holding a button, a thumbnail image and two
 * text labels, and exposes them as final fields. Callers get a binding from inflate, which creates
 * the tree and passes it to bind, or by calling bind on an existing view. bind looks up btn,
 * imgThumbnail, lblHelp and lblLabel in that order and returns a binding only when all four exist.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TemplatePictureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  private TemplatePictureBinding(@NonNull LinearLayout rootView, @NonNull Button btn,
      @NonNull ImageView imgThumbnail, @NonNull TextView lblHelp, @NonNull TextView lblLabel) {
    this.rootView = rootView;
    this.btn = btn;
    this.imgThumbnail = imgThumbnail;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplatePictureBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with a null parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatePictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the return value equal to the layout root; addView below attaches
    // it only when asked and needs a non-null parent.
    View root = inflater.inflate(R.layout.template_picture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatePictureBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The first null result ends the search, so a layout missing both btn and imgThumbnail
      // reports btn.
      id = R.id.btn;
      Button btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.imgThumbnail;
      // A view with this id that is not an ImageView throws ClassCastException at this assignment.
      ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnail == null) {
        break missingId;
      }

      id = R.id.lblHelp;
      TextView lblHelp = ViewBindings.findChildViewById(rootView, id);
      if (lblHelp == null) {
        break missingId;
      }

      id = R.id.lblLabel;
      TextView lblLabel = ViewBindings.findChildViewById(rootView, id);
      if (lblLabel == null) {
        break missingId;
      }

      // The root cast is the last step and runs only once all four children have been found.
      return new TemplatePictureBinding((LinearLayout) rootView, btn, imgThumbnail, lblHelp,
          lblLabel);
    }
    // The message names the single id that failed, in its full resource form such as one ending in
    // id/lblHelp.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
