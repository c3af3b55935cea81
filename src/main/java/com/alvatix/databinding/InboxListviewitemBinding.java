/*
 * Binds one row layout to typed view references. inflate loads the layout, optionally adds it to a
 * parent, and passes the root to bind. bind looks up each required child by id and builds a holder
 * of final fields when all are present; otherwise it throws a NullPointerException naming the
 * first missing view. The root must be a LinearLayout, and rowLayout is that same root object
 * rather than a separate child.
 */
package com.alvatix.databinding;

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

import com.alvatix.R;

public final class InboxListviewitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgPriority;

  /**
   * Refers to the same object as rootView, because bind casts the root itself instead of searching
   * for a child.
   */
  @NonNull
  public final LinearLayout rowLayout;

  @NonNull
  public final TextView tbxContent;

  @NonNull
  public final TextView tbxIcon;

  @NonNull
  public final TextView tbxQtty;

  @NonNull
  public final TextView tbxTitle;

  /**
   * Private, so bind is the only way to create a binding, and it has already checked every view
   * for null.
   */
  private InboxListviewitemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgPriority,
      @NonNull LinearLayout rowLayout, @NonNull TextView tbxContent, @NonNull TextView tbxIcon,
      @NonNull TextView tbxQtty, @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.imgPriority = imgPriority;
    this.rowLayout = rowLayout;
    this.tbxContent = tbxContent;
    this.tbxIcon = tbxIcon;
    this.tbxQtty = tbxQtty;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InboxListviewitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InboxListviewitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attaching off, so the parent only supplies layout parameters.
    // Attaching happens in the next step, which needs parent to be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.inbox_listviewitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InboxListviewitemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the last id tried. For example, if imgPriority and tbxContent are found but
    // tbxIcon is not, the break leaves id at R.id.tbxIcon, and the message names that resource.
    missingId: {
      id = R.id.imgPriority;
      ImageView imgPriority = ViewBindings.findChildViewById(rootView, id);
      if (imgPriority == null) {
        break missingId;
      }

      // This cast is not null-checked; a root that is not a LinearLayout fails here with a
      // ClassCastException.
      LinearLayout rowLayout = (LinearLayout) rootView;

      id = R.id.tbxContent;
      TextView tbxContent = ViewBindings.findChildViewById(rootView, id);
      if (tbxContent == null) {
        break missingId;
      }

      id = R.id.tbxIcon;
      TextView tbxIcon = ViewBindings.findChildViewById(rootView, id);
      if (tbxIcon == null) {
        break missingId;
      }

      id = R.id.tbxQtty;
      TextView tbxQtty = ViewBindings.findChildViewById(rootView, id);
      if (tbxQtty == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      return new InboxListviewitemBinding((LinearLayout) rootView, imgPriority, rowLayout,
          tbxContent, tbxIcon, tbxQtty, tbxTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
