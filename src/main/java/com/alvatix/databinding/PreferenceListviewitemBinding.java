/*
 * Binds a two-line item, with a title TextView and a content TextView, to typed fields. bind
 * requires both views under the root and requires the root to be a LinearLayout. inflate produces
 * such a root from the layout and can add it to a parent before binding.
 */
package com.alvatix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvatix.R;

public final class PreferenceListviewitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tbxContent;

  @NonNull
  public final TextView tbxTitle;

  private PreferenceListviewitemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tbxContent, @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.tbxContent = tbxContent;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Creates the row with no parent and no attaching, leaving the caller to add it to a container.
   */
  @NonNull
  public static PreferenceListviewitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreferenceListviewitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters. Adding the view is done below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.preference_listviewitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreferenceListviewitemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // tbxContent is checked before tbxTitle. If both are missing, id still holds R.id.tbxContent
    // when the block is left, so the message names only that view.
    missingId: {
      id = R.id.tbxContent;
      TextView tbxContent = ViewBindings.findChildViewById(rootView, id);
      if (tbxContent == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      // The root itself is cast, not looked up, so a root of another type throws a
      // ClassCastException here.
      return new PreferenceListviewitemBinding((LinearLayout) rootView, tbxContent, tbxTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
