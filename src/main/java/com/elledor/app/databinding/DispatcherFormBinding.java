/*
 * Binds the dispatcher_form layout, a LinearLayout root holding six buttons, an inner
 * LinearLayout, two EditTexts and a TextView, into typed final fields. inflate creates the view
 * tree and optionally attaches it. bind then looks up all ten children by id in declaration order
 * and builds the binding only when every one was found. The first absent child aborts with a
 * NullPointerException naming its resource, so a partial binding is never created. The binding
 * holds no state besides these view references, all final and set once in the constructor.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class DispatcherFormBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAssignedTo;

  @NonNull
  public final Button btnDate;

  @NonNull
  public final Button btnLeft;

  @NonNull
  public final Button btnMiddle;

  @NonNull
  public final Button btnRight;

  @NonNull
  public final Button btnSurvey;

  @NonNull
  public final LinearLayout fieldsLayout;

  /**
   * Typed as EditText, so the view with this id must be an EditText or a subclass, or the
   * assignment in bind throws ClassCastException; the same holds for tbxMinutes.
   */
  @NonNull
  public final EditText tbxHours;

  @NonNull
  public final EditText tbxMinutes;

  @NonNull
  public final TextView tbxTitle;

  /**
   * Ten child views follow the root. The argument order must match both the field assignments and
   * the call in bind, because six of them share the Button type and a swap would still compile.
   */
  private DispatcherFormBinding(@NonNull LinearLayout rootView, @NonNull Button btnAssignedTo,
      @NonNull Button btnDate, @NonNull Button btnLeft, @NonNull Button btnMiddle,
      @NonNull Button btnRight, @NonNull Button btnSurvey, @NonNull LinearLayout fieldsLayout,
      @NonNull EditText tbxHours, @NonNull EditText tbxMinutes, @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.btnAssignedTo = btnAssignedTo;
    this.btnDate = btnDate;
    this.btnLeft = btnLeft;
    this.btnMiddle = btnMiddle;
    this.btnRight = btnRight;
    this.btnSurvey = btnSurvey;
    this.fieldsLayout = fieldsLayout;
    this.tbxHours = tbxHours;
    this.tbxMinutes = tbxMinutes;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DispatcherFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent is given and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DispatcherFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attachment happens below and needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dispatcher_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DispatcherFormBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    // For example, if tbxHours is missing, id is left at R.id.tbxHours after the six buttons and
    // fieldsLayout were found, and tbxMinutes and tbxTitle are skipped.
    missingId: {
      id = R.id.btnAssignedTo;
      Button btnAssignedTo = ViewBindings.findChildViewById(rootView, id);
      if (btnAssignedTo == null) {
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

      id = R.id.btnMiddle;
      Button btnMiddle = ViewBindings.findChildViewById(rootView, id);
      if (btnMiddle == null) {
        break missingId;
      }

      id = R.id.btnRight;
      Button btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.btnSurvey;
      Button btnSurvey = ViewBindings.findChildViewById(rootView, id);
      if (btnSurvey == null) {
        break missingId;
      }

      id = R.id.fieldsLayout;
      LinearLayout fieldsLayout = ViewBindings.findChildViewById(rootView, id);
      if (fieldsLayout == null) {
        break missingId;
      }

      id = R.id.tbxHours;
      EditText tbxHours = ViewBindings.findChildViewById(rootView, id);
      if (tbxHours == null) {
        break missingId;
      }

      id = R.id.tbxMinutes;
      EditText tbxMinutes = ViewBindings.findChildViewById(rootView, id);
      if (tbxMinutes == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      return new DispatcherFormBinding((LinearLayout) rootView, btnAssignedTo, btnDate, btnLeft,
          btnMiddle, btnRight, btnSurvey, fieldsLayout, tbxHours, tbxMinutes, tbxTitle);
    }
    // The id is turned into a name only on failure, so the success path does no resource-name
    // lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
