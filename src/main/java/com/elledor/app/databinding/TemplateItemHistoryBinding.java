/*
 * Binds the template_item_history layout to three fields: the image view imgIcon, the text view
 * tbxTitle and row, which is the LinearLayout root itself. inflate builds the tree and passes it
 * to bind, which finds the two children and throws a NullPointerException naming the first one
 * missing.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TemplateItemHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgIcon;

  /**
   * row is set from the root rather than looked up, so it and getRoot() return the same object.
   */
  @NonNull
  public final LinearLayout row;

  @NonNull
  public final TextView tbxTitle;

  private TemplateItemHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgIcon,
      @NonNull LinearLayout row, @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.row = row;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateItemHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateItemHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.template_item_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateItemHistoryBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      // No lookup for row, since it is the root and findChildViewById searches below it; a
      // non-LinearLayout root fails this cast with ClassCastException before tbxTitle is checked.
      LinearLayout row = (LinearLayout) rootView;

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      // The root is cast a second time here; both casts yield the same reference that row holds.
      return new TemplateItemHistoryBinding((LinearLayout) rootView, imgIcon, row, tbxTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
