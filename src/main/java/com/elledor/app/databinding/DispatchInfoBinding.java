/*
 * Binds the dispatch_info layout, a LinearLayout root with a button, an inner LinearLayout and
 * five TextViews, as typed final fields. inflate builds the view tree, attaches it if asked, and
 * then passes it to bind. bind resolves the seven children by id in declaration order. Unlike the
 * dialog bindings, the root is not exposed under a second name, only through getRoot. Any missing
 * child stops bind at that point with a NullPointerException that names it.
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

public final class DispatchInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnLeft;

  /**
   * Found by id below the root, unlike rootView, which is the inflated view itself.
   */
  @NonNull
  public final LinearLayout fieldsLayout;

  @NonNull
  public final TextView lblBinaries;

  @NonNull
  public final TextView lblDispatchDate;

  @NonNull
  public final TextView lblDuration;

  @NonNull
  public final TextView lblLocation;

  @NonNull
  public final TextView lblTitle;

  /**
   * Private, so instances come only from bind, which passes views it has already null-checked.
   */
  private DispatchInfoBinding(@NonNull LinearLayout rootView, @NonNull Button btnLeft,
      @NonNull LinearLayout fieldsLayout, @NonNull TextView lblBinaries,
      @NonNull TextView lblDispatchDate, @NonNull TextView lblDuration,
      @NonNull TextView lblLocation, @NonNull TextView lblTitle) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.fieldsLayout = fieldsLayout;
    this.lblBinaries = lblBinaries;
    this.lblDispatchDate = lblDispatchDate;
    this.lblDuration = lblDuration;
    this.lblLocation = lblLocation;
    this.lblTitle = lblTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DispatchInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DispatchInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dispatch_info, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null. The one-argument inflate always
      // passes false, so it never reaches this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DispatchInfoBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    // The seven lookups run in field order. For example, if lblDuration is absent, btnLeft through
    // lblDispatchDate were found, id is R.id.lblDuration, and lblLocation and lblTitle are never
    // searched.
    missingId: {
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

      id = R.id.lblBinaries;
      TextView lblBinaries = ViewBindings.findChildViewById(rootView, id);
      if (lblBinaries == null) {
        break missingId;
      }

      id = R.id.lblDispatchDate;
      TextView lblDispatchDate = ViewBindings.findChildViewById(rootView, id);
      if (lblDispatchDate == null) {
        break missingId;
      }

      id = R.id.lblDuration;
      TextView lblDuration = ViewBindings.findChildViewById(rootView, id);
      if (lblDuration == null) {
        break missingId;
      }

      id = R.id.lblLocation;
      TextView lblLocation = ViewBindings.findChildViewById(rootView, id);
      if (lblLocation == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root; any other root type throws ClassCastException here,
      // after every child was already found.
      return new DispatchInfoBinding((LinearLayout) rootView, btnLeft, fieldsLayout, lblBinaries,
          lblDispatchDate, lblDuration, lblLocation, lblTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
