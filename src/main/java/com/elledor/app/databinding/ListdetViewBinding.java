/*
 * Provides the listdet_view layout's LinearLayout root together with two nested LinearLayouts, a
 * ListView and a title TextView. Whichever inflate overload is used, the resulting tree goes
 * through bind, which finds each child by id. It returns a holder only when all four are present;
 * otherwise it throws, naming the first absent one.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class ListdetViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final LinearLayout fieldsLayout;

  @NonNull
  public final ListView lstActions;

  @NonNull
  public final TextView tbxTitle;

  private ListdetViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout actionsLayout,
      @NonNull LinearLayout fieldsLayout, @NonNull ListView lstActions,
      @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.actionsLayout = actionsLayout;
    this.fieldsLayout = fieldsLayout;
    this.lstActions = lstActions;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListdetViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListdetViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach forced off so the parent's layout params apply without a second attach.
    // The flag then decides whether addView runs, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.listdet_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListdetViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The checked order is actionsLayout, fieldsLayout, lstActions, tbxTitle. id holds the view
      // being searched, so the later error points at it.
      id = R.id.actionsLayout;
      LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

      id = R.id.fieldsLayout;
      LinearLayout fieldsLayout = ViewBindings.findChildViewById(rootView, id);
      if (fieldsLayout == null) {
        break missingId;
      }

      id = R.id.lstActions;
      ListView lstActions = ViewBindings.findChildViewById(rootView, id);
      if (lstActions == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      return new ListdetViewBinding((LinearLayout) rootView, actionsLayout, fieldsLayout, lstActions,
          tbxTitle);
    }
    // Reached only through a break. A layout missing both lstActions and tbxTitle produces a
    // message naming lstActions.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
