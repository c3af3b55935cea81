/*
 * Binds the asset_view layout: a LinearLayout root with an actions container, a new-survey button,
 * a fields container, a tag image, an actions list and a title. bind searches for the six children
 * by id in alphabetical order of their names. It constructs the binding only when all are present
 * and otherwise throws for the first absent one. Callers get instances through the inflate
 * overloads, or by passing an already inflated tree to bind.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class AssetViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final Button btnNewSurvey;

  @NonNull
  public final LinearLayout fieldsLayout;

  @NonNull
  public final ImageView imgTag;

  @NonNull
  public final ListView lstActions;

  @NonNull
  public final TextView tbxTitle;

  private AssetViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actionsLayout,
      @NonNull Button btnNewSurvey, @NonNull LinearLayout fieldsLayout, @NonNull ImageView imgTag,
      @NonNull ListView lstActions, @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.actionsLayout = actionsLayout;
    this.btnNewSurvey = btnNewSurvey;
    this.fieldsLayout = fieldsLayout;
    this.imgTag = imgTag;
    this.lstActions = lstActions;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssetViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssetViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    View root = inflater.inflate(R.layout.asset_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssetViewBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // Lookups stop at the first failure, so a layout missing both lstActions and tbxTitle reports
    // only lstActions. Once that is fixed, the next bind reports tbxTitle.
    missingId: {
      id = R.id.actionsLayout;
      LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = R.id.btnNewSurvey;
      Button btnNewSurvey = ViewBindings.findChildViewById(rootView, id);
      if (btnNewSurvey == null) {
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

      id = R.id.lstActions;
      ListView lstActions = ViewBindings.findChildViewById(rootView, id);
      if (lstActions == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      // A root other than a LinearLayout throws ClassCastException here, even after all six
      // children were found.
      return new AssetViewBinding((LinearLayout) rootView, actionsLayout, btnNewSurvey,
          fieldsLayout, imgTag, lstActions, tbxTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
