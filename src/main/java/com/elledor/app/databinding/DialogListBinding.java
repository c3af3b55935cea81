/*
 * Binds the dialog_list layout, a LinearLayout root holding a ListView and a TextView, as typed
 * final fields. Both inflate overloads inflate the layout detached, add it to the parent if asked,
 * then hand the root to bind. bind resolves the children by id and fails fast with the name of the
 * first one that is absent. The root is exposed twice, through getRoot and through
 * dialogLayoutRoot.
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

public final class DialogListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView; bind takes it from the root by a cast, not by a lookup.
   */
  @NonNull
  public final LinearLayout dialogLayoutRoot;

  @NonNull
  public final ListView lstItems;

  @NonNull
  public final TextView tbxMsg;

  private DialogListBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogLayoutRoot, @NonNull ListView lstItems,
      @NonNull TextView tbxMsg) {
    this.rootView = rootView;
    this.dialogLayoutRoot = dialogLayoutRoot;
    this.lstItems = lstItems;
    this.tbxMsg = tbxMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the parent supply layout params without adding the view, so the addView
    // call below attaches it exactly once. That call needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    missingId: {
      // No lookup is done for this field, so a root that is not a LinearLayout throws
      // ClassCastException here, before any child is checked.
      LinearLayout dialogLayoutRoot = (LinearLayout) rootView;

      id = R.id.lstItems;
      ListView lstItems = ViewBindings.findChildViewById(rootView, id);
      if (lstItems == null) {
        break missingId;
      }

      id = R.id.tbxMsg;
      TextView tbxMsg = ViewBindings.findChildViewById(rootView, id);
      if (tbxMsg == null) {
        break missingId;
      }

      return new DialogListBinding((LinearLayout) rootView, dialogLayoutRoot, lstItems, tbxMsg);
    }
    // Reached only through a break, so id is the resource of the first child that was not found.
    // For example, it is R.id.tbxMsg when lstItems exists but tbxMsg does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
