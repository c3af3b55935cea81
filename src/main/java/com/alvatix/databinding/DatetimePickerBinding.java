/*
 * Binds the datetime_picker layout, a FrameLayout holding a DatePicker and a TimePicker, so
 * callers can read both pickers without their own lookups. Both inflate overloads end in bind,
 * which requires each picker by id and throws naming the first absent one.
 */
package com.alvatix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvatix.R;

public final class DatetimePickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DatePicker date;

  @NonNull
  public final TimePicker time;

  private DatetimePickerBinding(@NonNull FrameLayout rootView, @NonNull DatePicker date,
      @NonNull TimePicker time) {
    this.rootView = rootView;
    this.date = date;
    this.time = time;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DatetimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DatetimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.datetime_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DatetimePickerBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // date is checked before time, so a layout missing both reports date; the message can name
      // time only when date exists.
      id = R.id.date;
      DatePicker date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.time;
      TimePicker time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The root cast requires a FrameLayout; any other root type throws ClassCastException after
      // both pickers were found.
      return new DatetimePickerBinding((FrameLayout) rootView, date, time);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
