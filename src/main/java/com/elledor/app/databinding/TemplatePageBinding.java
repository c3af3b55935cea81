/*
 * Binds the template_page layout, where a LinearLayout root holds a title, a ScrollView and a
 * LinearLayout for fields, and exposes them as final fields. Callers inflate through the two
 * inflate methods, which hand the new tree to bind, or call bind on an existing view. bind looks
 * up fieldsLayout, pageScroll and tbxTitle by id in that order and throws naming the first one
 * absent.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TemplatePageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout fieldsLayout;

  @NonNull
  public final ScrollView pageScroll;

  @NonNull
  public final TextView tbxTitle;

  private TemplatePageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout fieldsLayout, @NonNull ScrollView pageScroll,
      @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.fieldsLayout = fieldsLayout;
    this.pageScroll = pageScroll;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplatePageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, leaving placement of the returned root to the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and calling addView afterwards keeps root equal to the layout's
    // LinearLayout, which bind then casts.
    View root = inflater.inflate(R.layout.template_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatePageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // fieldsLayout is found by id anywhere under the root, so it may sit inside pageScroll; if
      // it is absent the search for pageScroll and tbxTitle is skipped.
      id = R.id.fieldsLayout;
      LinearLayout fieldsLayout = ViewBindings.findChildViewById(rootView, id);
      if (fieldsLayout == null) {
        break missingId;
      }

      id = R.id.pageScroll;
      // A view with this id that is not a ScrollView throws ClassCastException at this assignment
      // instead of being reported as missing.
      ScrollView pageScroll = ViewBindings.findChildViewById(rootView, id);
      if (pageScroll == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      // Only after all three lookups succeed is the root cast to LinearLayout and the binding
      // built.
      return new TemplatePageBinding((LinearLayout) rootView, fieldsLayout, pageScroll, tbxTitle);
    }
    // The message names only the first id that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
