/*
 * Gives typed access to the location_history layout: a LinearLayout root with five buttons, three
 * nested LinearLayouts and a ListView. Both inflate overloads hand the freshly built tree to bind.
 * bind searches for the nine children one by one and constructs the holder only once every search
 * has succeeded. The fields are final and set only in the constructor, so a holder always reflects
 * the single view tree it was bound to.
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

public final class LocationHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnApply;

  @NonNull
  public final Button btnCollapse;

  @NonNull
  public final Button btnDatePeriod;

  @NonNull
  public final Button btnStatus;

  @NonNull
  public final Button btnSurvey;

  @NonNull
  public final LinearLayout layoutCollapse;

  @NonNull
  public final LinearLayout layoutFilters;

  @NonNull
  public final LinearLayout layoutOffline;

  @NonNull
  public final ListView lstHistory;

  private LocationHistoryBinding(@NonNull LinearLayout rootView, @NonNull Button btnApply,
      @NonNull Button btnCollapse, @NonNull Button btnDatePeriod, @NonNull Button btnStatus,
      @NonNull Button btnSurvey, @NonNull LinearLayout layoutCollapse,
      @NonNull LinearLayout layoutFilters, @NonNull LinearLayout layoutOffline,
      @NonNull ListView lstHistory) {
    this.rootView = rootView;
    this.btnApply = btnApply;
    this.btnCollapse = btnCollapse;
    this.btnDatePeriod = btnDatePeriod;
    this.btnStatus = btnStatus;
    this.btnSurvey = btnSurvey;
    this.layoutCollapse = layoutCollapse;
    this.layoutFilters = layoutFilters;
    this.layoutOffline = layoutOffline;
    this.lstHistory = lstHistory;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, supplies layout params for the root. Attachment is deferred to the
    // next step, so bind sees the same tree either way.
    View root = inflater.inflate(R.layout.location_history, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which makes a non-null parent a precondition.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationHistoryBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets every failed lookup jump to the shared error path below. id is
    // reassigned before each search, so it names the view that was not found.
    missingId: {
      // Lookups go from btnApply through lstHistory in this order. If btnStatus and layoutOffline
      // are both absent, the search stops at btnStatus and the message names only that id.
      id = R.id.btnApply;
      Button btnApply = ViewBindings.findChildViewById(rootView, id);
      if (btnApply == null) {
        break missingId;
      }

      id = R.id.btnCollapse;
      Button btnCollapse = ViewBindings.findChildViewById(rootView, id);
      if (btnCollapse == null) {
        break missingId;
      }

      id = R.id.btnDatePeriod;
      Button btnDatePeriod = ViewBindings.findChildViewById(rootView, id);
      if (btnDatePeriod == null) {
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

      id = R.id.layoutCollapse;
      LinearLayout layoutCollapse = ViewBindings.findChildViewById(rootView, id);
      if (layoutCollapse == null) {
        break missingId;
      }

      id = R.id.layoutFilters;
      LinearLayout layoutFilters = ViewBindings.findChildViewById(rootView, id);
      if (layoutFilters == null) {
        break missingId;
      }

      id = R.id.layoutOffline;
      LinearLayout layoutOffline = ViewBindings.findChildViewById(rootView, id);
      if (layoutOffline == null) {
        break missingId;
      }

      id = R.id.lstHistory;
      ListView lstHistory = ViewBindings.findChildViewById(rootView, id);
      if (lstHistory == null) {
        break missingId;
      }

      // All nine children were found. The root cast throws ClassCastException if the layout's top
      // view is not a LinearLayout.
      return new LocationHistoryBinding((LinearLayout) rootView, btnApply, btnCollapse,
          btnDatePeriod, btnStatus, btnSurvey, layoutCollapse, layoutFilters, layoutOffline,
          lstHistory);
    }
    // getResourceName gives the resource name for id, so the message identifies the missing view
    // by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
