/*
 * Binds the consignment_edit layout: a LinearLayout root with three buttons, a RelativeLayout
 * fields area, an update image and a title. It also holds six pairs of a label and an edit field,
 * named Current, Delivered, New, Previous, Returned and Sold. inflate builds the tree and hands it
 * to bind, which resolves all eighteen children in alphabetical order of their names and throws on
 * the first one missing. The private constructor stores them in public final fields, so a binding
 * exists only when every view is present.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class ConsignmentEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCenter;

  @NonNull
  public final Button btnLeft;

  @NonNull
  public final Button btnRight;

  /**
   * Typed as RelativeLayout, unlike the LinearLayout fieldsLayout of the asset bindings.
   */
  @NonNull
  public final RelativeLayout fieldsLayout;

  @NonNull
  public final ImageView imgUpdated;

  /**
   * Each lbl text view pairs by suffix with a tbx edit field below, for example lblSold with
   * tbxSold.
   */
  @NonNull
  public final TextView lblCurrent;

  @NonNull
  public final TextView lblDelivered;

  @NonNull
  public final TextView lblNew;

  @NonNull
  public final TextView lblPrevious;

  @NonNull
  public final TextView lblReturned;

  @NonNull
  public final TextView lblSold;

  /**
   * The six edit fields are EditText, while tbxTitle below is a plain TextView despite sharing the
   * prefix.
   */
  @NonNull
  public final EditText tbxCurrent;

  @NonNull
  public final EditText tbxDelivered;

  @NonNull
  public final EditText tbxNew;

  @NonNull
  public final EditText tbxPrevious;

  @NonNull
  public final EditText tbxReturned;

  @NonNull
  public final EditText tbxSold;

  @NonNull
  public final TextView tbxTitle;

  /**
   * Only bind calls this private constructor, after every argument has been checked for null.
   */
  private ConsignmentEditBinding(@NonNull LinearLayout rootView, @NonNull Button btnCenter,
      @NonNull Button btnLeft, @NonNull Button btnRight, @NonNull RelativeLayout fieldsLayout,
      @NonNull ImageView imgUpdated, @NonNull TextView lblCurrent, @NonNull TextView lblDelivered,
      @NonNull TextView lblNew, @NonNull TextView lblPrevious, @NonNull TextView lblReturned,
      @NonNull TextView lblSold, @NonNull EditText tbxCurrent, @NonNull EditText tbxDelivered,
      @NonNull EditText tbxNew, @NonNull EditText tbxPrevious, @NonNull EditText tbxReturned,
      @NonNull EditText tbxSold, @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.btnCenter = btnCenter;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.fieldsLayout = fieldsLayout;
    this.imgUpdated = imgUpdated;
    this.lblCurrent = lblCurrent;
    this.lblDelivered = lblDelivered;
    this.lblNew = lblNew;
    this.lblPrevious = lblPrevious;
    this.lblReturned = lblReturned;
    this.lblSold = lblSold;
    this.tbxCurrent = tbxCurrent;
    this.tbxDelivered = tbxDelivered;
    this.tbxNew = tbxNew;
    this.tbxPrevious = tbxPrevious;
    this.tbxReturned = tbxReturned;
    this.tbxSold = tbxSold;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same LinearLayout that bind cast from its argument.
    return rootView;
  }

  @NonNull
  public static ConsignmentEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConsignmentEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent for layout params but does not attach. Attaching is done below only
    // when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.consignment_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConsignmentEditBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // The eighteen lookups run in sequence, so a layout missing several views reports them one
    // bind at a time, earliest name first. A layout missing both lblNew and tbxSold reports
    // lblNew.
    missingId: {
      id = R.id.btnCenter;
      Button btnCenter = ViewBindings.findChildViewById(rootView, id);
      if (btnCenter == null) {
        break missingId;
      }

      id = R.id.btnLeft;
      Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btnRight;
      Button btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.fieldsLayout;
      // The declared type here is RelativeLayout. If the view with this id is another class, the
      // assignment throws ClassCastException rather than breaking to the missing-id message.
      RelativeLayout fieldsLayout = ViewBindings.findChildViewById(rootView, id);
      if (fieldsLayout == null) {
        break missingId;
      }

      id = R.id.imgUpdated;
      ImageView imgUpdated = ViewBindings.findChildViewById(rootView, id);
      if (imgUpdated == null) {
        break missingId;
      }

      id = R.id.lblCurrent;
      TextView lblCurrent = ViewBindings.findChildViewById(rootView, id);
      if (lblCurrent == null) {
        break missingId;
      }

      id = R.id.lblDelivered;
      TextView lblDelivered = ViewBindings.findChildViewById(rootView, id);
      if (lblDelivered == null) {
        break missingId;
      }

      id = R.id.lblNew;
      TextView lblNew = ViewBindings.findChildViewById(rootView, id);
      if (lblNew == null) {
        break missingId;
      }

      id = R.id.lblPrevious;
      TextView lblPrevious = ViewBindings.findChildViewById(rootView, id);
      if (lblPrevious == null) {
        break missingId;
      }

      id = R.id.lblReturned;
      TextView lblReturned = ViewBindings.findChildViewById(rootView, id);
      if (lblReturned == null) {
        break missingId;
      }

      id = R.id.lblSold;
      TextView lblSold = ViewBindings.findChildViewById(rootView, id);
      if (lblSold == null) {
        break missingId;
      }

      id = R.id.tbxCurrent;
      // The edit-field lookups repeat the same pattern. id is overwritten before every lookup, so
      // only the latest failure is reported.
      EditText tbxCurrent = ViewBindings.findChildViewById(rootView, id);
      if (tbxCurrent == null) {
        break missingId;
      }

      id = R.id.tbxDelivered;
      EditText tbxDelivered = ViewBindings.findChildViewById(rootView, id);
      if (tbxDelivered == null) {
        break missingId;
      }

      id = R.id.tbxNew;
      EditText tbxNew = ViewBindings.findChildViewById(rootView, id);
      if (tbxNew == null) {
        break missingId;
      }

      id = R.id.tbxPrevious;
      EditText tbxPrevious = ViewBindings.findChildViewById(rootView, id);
      if (tbxPrevious == null) {
        break missingId;
      }

      id = R.id.tbxReturned;
      EditText tbxReturned = ViewBindings.findChildViewById(rootView, id);
      if (tbxReturned == null) {
        break missingId;
      }

      id = R.id.tbxSold;
      EditText tbxSold = ViewBindings.findChildViewById(rootView, id);
      if (tbxSold == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      // Argument order must match the constructor parameters. Several share a type, so swapping
      // two EditText arguments would compile and bind fields to the wrong views.
      return new ConsignmentEditBinding((LinearLayout) rootView, btnCenter, btnLeft, btnRight,
          fieldsLayout, imgUpdated, lblCurrent, lblDelivered, lblNew, lblPrevious, lblReturned,
          lblSold, tbxCurrent, tbxDelivered, tbxNew, tbxPrevious, tbxReturned, tbxSold, tbxTitle);
    }
    // id still holds the last id tried, for example R.id.tbxSold, which gives a message ending in
    // id/tbxSold.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
