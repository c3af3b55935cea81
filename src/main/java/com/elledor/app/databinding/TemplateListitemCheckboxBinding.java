/*
 * Binds the template_listitem_checkbox layout, a list row with a checkbox, an icon and a title,
 * and exposes each as a final field. Both inflate overloads funnel into bind, which looks up
 * chkControl, imgIcon and tbxTitle in that order and stops at the first absent one. The root
 * LinearLayout doubles as the row field, so the object holds four view references while bind makes
 * only three lookups.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TemplateListitemCheckboxBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox chkControl;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final LinearLayout row;

  @NonNull
  public final TextView tbxTitle;

  private TemplateListitemCheckboxBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox chkControl, @NonNull ImageView imgIcon, @NonNull LinearLayout row,
      @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.chkControl = chkControl;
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
  public static TemplateListitemCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the returned view is detached and has no
    // parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateListitemCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach true LayoutInflater would return parent instead of the new root; inflating
    // detached and then calling addView keeps root equal to the layout's own LinearLayout.
    View root = inflater.inflate(R.layout.template_listitem_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateListitemCheckboxBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each step overwrites id before searching, so when a search returns null the labelled break
      // leaves id naming exactly the view that was not found.
      id = R.id.chkControl;
      CheckBox chkControl = ViewBindings.findChildViewById(rootView, id);
      if (chkControl == null) {
        break missingId;
      }

      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      // This cast runs after chkControl and imgIcon are found but before tbxTitle is searched, so
      // a non-LinearLayout root that has both of those children fails here with
      // ClassCastException.
      LinearLayout row = (LinearLayout) rootView;

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      return new TemplateListitemCheckboxBinding((LinearLayout) rootView, chkControl, imgIcon, row, tbxTitle);
    }
    // getResourceName turns the failed id into its full resource name for the message; no
    // partially filled binding is ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
