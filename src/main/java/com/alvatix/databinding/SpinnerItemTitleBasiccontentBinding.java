/*
 * Binds an item layout with a title TextView and a content TextView to typed fields. inflate loads
 * the layout, optionally adds it to a parent, and passes the root to bind. bind requires both
 * TextViews to be present and requires the root to be a LinearLayout. rowLayout is that root
 * itself, so rowLayout and getRoot() refer to one view.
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

public final class SpinnerItemTitleBasiccontentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same view as rootView; bind casts the root rather than searching for a child.
   */
  @NonNull
  public final LinearLayout rowLayout;

  @NonNull
  public final TextView tbxContent;

  @NonNull
  public final TextView tbxTitle;

  private SpinnerItemTitleBasiccontentBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout rowLayout, @NonNull TextView tbxContent, @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.rowLayout = rowLayout;
    this.tbxContent = tbxContent;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemTitleBasiccontentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemTitleBasiccontentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters. Adding the view happens next and requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.spinner_item_title_basiccontent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemTitleBasiccontentBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // This cast runs before id is assigned and never breaks out of the block. Every later break
      // follows an assignment to id, so the error path always has an id to name.
      LinearLayout rowLayout = (LinearLayout) rootView;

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

      return new SpinnerItemTitleBasiccontentBinding((LinearLayout) rootView, rowLayout, tbxContent,
          tbxTitle);
    }
    // Reached only when a lookup has failed. tbxContent is checked first, so if both views are
    // missing, its name is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
