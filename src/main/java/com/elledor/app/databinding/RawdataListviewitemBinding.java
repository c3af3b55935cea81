/*
 * Binds the rawdata_listviewitem row: a LinearLayout holding six TextViews for content, date,
 * event, heading, provider and speed. inflate creates the row and bind resolves every TextView by
 * id in a fixed order. The holder is built only when all six are found, so its fields are never
 * null.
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

public final class RawdataListviewitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tbxContent;

  @NonNull
  public final TextView tbxDate;

  @NonNull
  public final TextView tbxEvent;

  @NonNull
  public final TextView tbxHeading;

  @NonNull
  public final TextView tbxProvider;

  @NonNull
  public final TextView tbxSpeed;

  /**
   * Private and called only from bind, after each of the six lookups has returned a view. Argument
   * order must match the field order, because all six share one type and a swap would still
   * compile.
   */
  private RawdataListviewitemBinding(@NonNull LinearLayout rootView, @NonNull TextView tbxContent,
      @NonNull TextView tbxDate, @NonNull TextView tbxEvent, @NonNull TextView tbxHeading,
      @NonNull TextView tbxProvider, @NonNull TextView tbxSpeed) {
    this.rootView = rootView;
    this.tbxContent = tbxContent;
    this.tbxDate = tbxDate;
    this.tbxEvent = tbxEvent;
    this.tbxHeading = tbxHeading;
    this.tbxProvider = tbxProvider;
    this.tbxSpeed = tbxSpeed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RawdataListviewitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RawdataListviewitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but not attached keeps the returned view as this row, the view bind
    // must receive. parent is used again only to add the row when asked.
    View root = inflater.inflate(R.layout.rawdata_listviewitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RawdataListviewitemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    // Six lookups run in declaration order, and id is overwritten before each. A row lacking both
    // tbxDate and tbxSpeed therefore fails with tbxDate, the earlier of the two.
    missingId: {
      id = R.id.tbxContent;
      TextView tbxContent = ViewBindings.findChildViewById(rootView, id);
      if (tbxContent == null) {
        break missingId;
      }

      id = R.id.tbxDate;
      TextView tbxDate = ViewBindings.findChildViewById(rootView, id);
      if (tbxDate == null) {
        break missingId;
      }

      id = R.id.tbxEvent;
      TextView tbxEvent = ViewBindings.findChildViewById(rootView, id);
      if (tbxEvent == null) {
        break missingId;
      }

      id = R.id.tbxHeading;
      TextView tbxHeading = ViewBindings.findChildViewById(rootView, id);
      if (tbxHeading == null) {
        break missingId;
      }

      id = R.id.tbxProvider;
      TextView tbxProvider = ViewBindings.findChildViewById(rootView, id);
      if (tbxProvider == null) {
        break missingId;
      }

      id = R.id.tbxSpeed;
      TextView tbxSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tbxSpeed == null) {
        break missingId;
      }

      // Runs only after all six lookups pass; the LinearLayout cast throws if the layout root has
      // another type.
      return new RawdataListviewitemBinding((LinearLayout) rootView, tbxContent, tbxDate, tbxEvent,
          tbxHeading, tbxProvider, tbxSpeed);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
