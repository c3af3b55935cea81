/*
 * Binds the dispatcher_listview layout, a LinearLayout root with ten buttons, three inner
 * LinearLayouts and a ListView, as typed final fields. The root is also exposed again as
 * layoutRoot. inflate builds the view tree, attaches it to the parent only on request, and passes
 * it to bind. bind finds fourteen children by id in a fixed order and takes layoutRoot from the
 * root by a cast. It returns a binding only if every lookup succeeded; otherwise it throws a
 * NullPointerException naming the first missing child.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class DispatcherListviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnApply;

  @NonNull
  public final Button btnAssignedTo;

  @NonNull
  public final Button btnCollapse;

  @NonNull
  public final Button btnDate;

  @NonNull
  public final Button btnLeft;

  @NonNull
  public final Button btnLocation;

  @NonNull
  public final Button btnRight;

  @NonNull
  public final Button btnStatus;

  @NonNull
  public final Button btnSurvey;

  @NonNull
  public final Button btnWorkZone;

  @NonNull
  public final LinearLayout layoutCollapse;

  @NonNull
  public final LinearLayout layoutDate;

  @NonNull
  public final LinearLayout layoutFilters;

  /**
   * This is the same view as rootView and getRoot(). It is never looked up, so it can never be the
   * missing id.
   */
  @NonNull
  public final LinearLayout layoutRoot;

  @NonNull
  public final ListView lvw;

  /**
   * Fifteen views follow rootView, ten of them Buttons. The argument order must match the call in
   * bind, because swapped Buttons would still compile.
   */
  private DispatcherListviewBinding(@NonNull LinearLayout rootView, @NonNull Button btnApply,
      @NonNull Button btnAssignedTo, @NonNull Button btnCollapse, @NonNull Button btnDate,
      @NonNull Button btnLeft, @NonNull Button btnLocation, @NonNull Button btnRight,
      @NonNull Button btnStatus, @NonNull Button btnSurvey, @NonNull Button btnWorkZone,
      @NonNull LinearLayout layoutCollapse, @NonNull LinearLayout layoutDate,
      @NonNull LinearLayout layoutFilters, @NonNull LinearLayout layoutRoot,
      @NonNull ListView lvw) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnAssignedTo = btnAssignedTo;
    this.btnCollapse = btnCollapse;
    this.btnDate = btnDate;
    this.btnLeft = btnLeft;
    this.btnLocation = btnLocation;
    this.btnRight = btnRight;
    this.btnStatus = btnStatus;
    this.btnSurvey = btnSurvey;
    this.btnWorkZone = btnWorkZone;
    this.layoutCollapse = layoutCollapse;
    this.layoutDate = layoutDate;
    this.layoutFilters = layoutFilters;
    this.layoutRoot = layoutRoot;
    this.lvw = lvw;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DispatcherListviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DispatcherListviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other inflate methods, the inflater never attaches the view; the addView below
    // does, and only when attachToParent is true with a non-null parent.
    View root = inflater.inflate(R.layout.dispatcher_listview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DispatcherListviewBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    // Lookups follow field order from btnApply to lvw. For example, if btnStatus is absent, id is
    // R.id.btnStatus and the six views after it are never searched.
    missingId: {
      id = R.id.btnApply;
      Button btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btnAssignedTo;
      Button btnAssignedTo = ViewBindings.findChildViewById(rootView, id);
      if (btnAssignedTo == null) {
        break missingId;
      }

      id = R.id.btnCollapse;
      Button btnCollapse = ViewBindings.findChildViewById(rootView, id);
      if (btnCollapse == null) {
        break missingId;
      }

      id = R.id.btnDate;
      Button btnDate = ViewBindings.findChildViewById(rootView, id);
      if (btnDate == null) {
        break missingId;
      }

      id = R.id.btnLeft;
      Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btnLocation;
      Button btnLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnLocation == null) {
        break missingId;
      }

      id = R.id.btnRight;
      Button btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.btnStatus;
      Button btnStatus = ViewBindings.findChildViewById(rootView, id);
      if (btnStatus == null) {
        break missingId;
      }

      id = R.id.btnSurvey;
      Button btnSurvey = ViewBindings.findChildViewById(rootView, id);
      if (btnSurvey == null) {
        break missingId;
      }

      id = R.id.btnWorkZone;
      Button btnWorkZone = ViewBindings.findChildViewById(rootView, id);
      if (btnWorkZone == null) {
        break missingId;
      }

      id = R.id.layoutCollapse;
      LinearLayout layoutCollapse = ViewBindings.findChildViewById(rootView, id);
      if (layoutCollapse == null) {
        break missingId;
      }

      id = R.id.layoutDate;
      LinearLayout layoutDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutDate == null) {
        break missingId;
      }

      id = R.id.layoutFilters;
      LinearLayout layoutFilters = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilters == null) {
        break missingId;
      }

      // Taken by a cast between lookups without changing id, so a failure on lvw below still
      // reports R.id.lvw. A root that is not a LinearLayout throws ClassCastException here, after
      // the first thirteen lookups have succeeded.
      LinearLayout layoutRoot = (LinearLayout) rootView;

      id = R.id.lvw;
      ListView lvw = ViewBindings.findChildViewById(rootView, id);
      if (lvw == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as layoutRoot.
      return new DispatcherListviewBinding((LinearLayout) rootView, btnApply, btnAssignedTo,
          btnCollapse, btnDate, btnLeft, btnLocation, btnRight, btnStatus, btnSurvey, btnWorkZone,
          layoutCollapse, layoutDate, layoutFilters, layoutRoot, lvw);
    }
    // getResourceName gives the full resource name of the failed id, so the message identifies the
    // view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
