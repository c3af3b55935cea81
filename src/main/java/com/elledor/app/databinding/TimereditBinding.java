/*
 * Binds the timeredit layout to typed fields: eight buttons, a nested LinearLayout and a title
 * TextView, all below a LinearLayout root. Instances are created only by bind, which the inflate
 * overloads call after inflating. bind resolves the ten children one by one and passes them to the
 * private constructor in the same order they were checked. Every field is final and non-null once
 * construction succeeds, so code using the binding can read the fields without further checks.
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

/**
 * Zaman giriş kaydı düzenleyicisi
 */
public final class TimereditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnEndDate;

  @NonNull
  public final Button btnEndTime;

  @NonNull
  public final Button btnIniDate;

  @NonNull
  public final Button btnIniTime;

  @NonNull
  public final Button btnLeft;

  @NonNull
  public final Button btnPager;

  @NonNull
  public final Button btnReason;

  @NonNull
  public final Button btnRight;

  /**
   * Typed as LinearLayout, so its child-managing methods can be used without a cast. The views
   * inside it are not bound by this class.
   */
  @NonNull
  public final LinearLayout fieldsLayout;

  @NonNull
  public final TextView tbxTitle;

  /**
   * Only bind calls this. Eight parameters share the Button type, so reordering them would still
   * compile but would put views into the wrong fields. The argument order must match the parameter
   * list.
   */
  private TimereditBinding(@NonNull LinearLayout rootView, @NonNull Button btnEndDate,
      @NonNull Button btnEndTime, @NonNull Button btnIniDate, @NonNull Button btnIniTime,
      @NonNull Button btnLeft, @NonNull Button btnPager, @NonNull Button btnReason,
      @NonNull Button btnRight, @NonNull LinearLayout fieldsLayout, @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.btnEndDate = btnEndDate;
    this.btnEndTime = btnEndTime;
    this.btnIniDate = btnIniDate;
    this.btnIniTime = btnIniTime;
    this.btnLeft = btnLeft;
    this.btnPager = btnPager;
    this.btnReason = btnReason;
    this.btnRight = btnRight;
    this.fieldsLayout = fieldsLayout;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimereditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimereditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root. The addView below does, and it requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.timeredit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimereditBinding bind(@NonNull View rootView) {
    int id;
    // Ten lookups share one exit, and each sets id first. A layout lacking btnPager therefore
    // throws naming btnPager, and btnReason through tbxTitle are never searched for. ViewBindings
    // looks among the root's descendants, so a matching id on the root itself is not found.
    missingId: {
      id = R.id.btnEndDate;
      Button btnEndDate = ViewBindings.findChildViewById(rootView, id);
      if (btnEndDate == null) {
        break missingId;
      }

      id = R.id.btnEndTime;
      Button btnEndTime = ViewBindings.findChildViewById(rootView, id);
      if (btnEndTime == null) {
        break missingId;
      }

      id = R.id.btnIniDate;
      Button btnIniDate = ViewBindings.findChildViewById(rootView, id);
      if (btnIniDate == null) {
        break missingId;
      }

      id = R.id.btnIniTime;
      Button btnIniTime = ViewBindings.findChildViewById(rootView, id);
      if (btnIniTime == null) {
        break missingId;
      }

      id = R.id.btnLeft;
      Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btnPager;
      Button btnPager = ViewBindings.findChildViewById(rootView, id);
      if (btnPager == null) {
        break missingId;
      }

      id = R.id.btnReason;
      Button btnReason = ViewBindings.findChildViewById(rootView, id);
      if (btnReason == null) {
        break missingId;
      }

      id = R.id.btnRight;
      Button btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.fieldsLayout;
      LinearLayout fieldsLayout = ViewBindings.findChildViewById(rootView, id);
      if (fieldsLayout == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws before any binding exists.
      return new TimereditBinding((LinearLayout) rootView, btnEndDate, btnEndTime, btnIniDate,
          btnIniTime, btnLeft, btnPager, btnReason, btnRight, fieldsLayout, tbxTitle);
    }
    // Converts the first missing id into its full resource name so the exception says which view
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
