/*
 * Holds typed references to the views of the calibration_activity layout: a status text, a
 * threshold spinner and a reading label under a RelativeLayout root. Both inflate overloads build
 * the view tree and hand it to bind. bind looks each child up by id and constructs the instance
 * only when all three are found; otherwise it throws. All fields are final and set once, so an
 * instance always reflects the single view tree it was built from.
 */
package com.alvatix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvatix.R;

public final class CalibrationActivityBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView calibrationStatus;

  @NonNull
  public final Spinner calibrationThreshold;

  @NonNull
  public final TextView lblReading;

  private CalibrationActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView calibrationStatus, @NonNull Spinner calibrationThreshold,
      @NonNull TextView lblReading) {
    this.rootView = rootView;
    this.calibrationStatus = calibrationStatus;
    this.calibrationThreshold = calibrationThreshold;
    this.lblReading = lblReading;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalibrationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalibrationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when a parent is given, so the parent only supplies
    // layout parameters. Attaching happens separately below, so bind always receives the layout's
    // own root rather than the parent.
    View root = inflater.inflate(R.layout.calibration_activity, parent, false);
    // parent must be non-null when attachToParent is true, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalibrationActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.calibration_status;
      TextView calibrationStatus = ViewBindings.findChildViewById(rootView, id);
      if (calibrationStatus == null) {
        break missingId;
      }

      id = R.id.calibration_threshold;
      Spinner calibrationThreshold = ViewBindings.findChildViewById(rootView, id);
      if (calibrationThreshold == null) {
        break missingId;
      }

      id = R.id.lblReading;
      TextView lblReading = ViewBindings.findChildViewById(rootView, id);
      if (lblReading == null) {
        break missingId;
      }

      return new CalibrationActivityBinding((RelativeLayout) rootView, calibrationStatus,
          calibrationThreshold, lblReading);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
