/*
 * Gives typed access to the asset_info layout: a root LinearLayout plus two buttons, a fields
 * container, a tag image and a title text. inflate builds the view tree, optionally adds it to a
 * parent, then hands it to bind. bind finds each child by id before the private constructor stores
 * them. A binding exists only when all five children were found, so its public fields are never
 * null.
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

public final class AssetInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final Button btnLeft;

  @NonNull
  public final LinearLayout fieldsLayout;

  @NonNull
  public final ImageView imgTag;

  @NonNull
  public final TextView tbxTitle;

  private AssetInfoBinding(@NonNull LinearLayout rootView, @NonNull Button btnAction,
      @NonNull Button btnLeft, @NonNull LinearLayout fieldsLayout, @NonNull ImageView imgTag,
      @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnLeft = btnLeft;
    this.fieldsLayout = fieldsLayout;
    this.imgTag = imgTag;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssetInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssetInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params and attaching happens below. attachToParent true
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.asset_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssetInfoBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // Each break leaves id holding the id that just failed, and the code after the block turns it
    // into the error message. Reaching return means all five were found.
    missingId: {
      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btnLeft;
      Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.fieldsLayout;
      LinearLayout fieldsLayout = ViewBindings.findChildViewById(rootView, id);
      if (fieldsLayout == null) {
        break missingId;
      }

      id = R.id.imgTag;
      ImageView imgTag = ViewBindings.findChildViewById(rootView, id);
      if (imgTag == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      return new AssetInfoBinding((LinearLayout) rootView, btnAction, btnLeft, fieldsLayout,
          imgTag, tbxTitle);
    }
    // getResourceName yields a package:type/entry name, so a missing title gives a message ending
    // in id/tbxTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
