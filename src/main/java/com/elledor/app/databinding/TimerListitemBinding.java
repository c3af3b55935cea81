/*
 * Binds the timer_listitem layout, a LinearLayout row with four text labels. inflate creates the
 * row, optionally adds it to a parent and passes it to bind. bind looks up the four labels by id
 * in a set order and either returns a binding that holds all of them or throws for the first one
 * missing. Each later access is then a field read rather than a new search.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TimerListitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblFrom;

  @NonNull
  public final TextView lblReasonName;

  @NonNull
  public final TextView lblTo;

  @NonNull
  public final TextView lblUsed;

  private TimerListitemBinding(@NonNull LinearLayout rootView, @NonNull TextView lblFrom,
      @NonNull TextView lblReasonName, @NonNull TextView lblTo, @NonNull TextView lblUsed) {
    this.rootView = rootView;
    this.lblFrom = lblFrom;
    this.lblReasonName = lblReasonName;
    this.lblTo = lblTo;
    this.lblUsed = lblUsed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimerListitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimerListitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params during inflation. Adding the row to the parent is
    // done by addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.timer_listitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimerListitemBinding bind(@NonNull View rootView) {
    int id;
    // Checks run lblFrom, lblReasonName, lblTo, lblUsed. A row missing both lblTo and lblUsed
    // reports only lblTo.
    missingId: {
      id = R.id.lblFrom;
      TextView lblFrom = ViewBindings.findChildViewById(rootView, id);
      if (lblFrom == null) {
        break missingId;
      }

      id = R.id.lblReasonName;
      TextView lblReasonName = ViewBindings.findChildViewById(rootView, id);
      if (lblReasonName == null) {
        break missingId;
      }

      id = R.id.lblTo;
      TextView lblTo = ViewBindings.findChildViewById(rootView, id);
      if (lblTo == null) {
        break missingId;
      }

      id = R.id.lblUsed;
      TextView lblUsed = ViewBindings.findChildViewById(rootView, id);
      if (lblUsed == null) {
        break missingId;
      }

      // The row root must be a LinearLayout, or this cast throws.
      return new TimerListitemBinding((LinearLayout) rootView, lblFrom, lblReasonName, lblTo,
          lblUsed);
    }
    // id still holds the view that failed, so the message names that one view in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
