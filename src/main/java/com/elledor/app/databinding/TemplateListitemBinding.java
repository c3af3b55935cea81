/*
 * Wraps the template_listitem layout so callers reach its icon, title and row views through fields
 * instead of repeated lookups. A caller either inflates the layout through one of the two inflate
 * methods, which both end in bind, or hands an already inflated view straight to bind. bind
 * resolves every required child once, and the object then only holds those references.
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

public final class TemplateListitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final LinearLayout row;

  @NonNull
  public final TextView tbxTitle;

  private TemplateListitemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgIcon,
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
  public static TemplateListitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateListitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach false and added by hand below, so bind always receives
    // the layout's own root rather than parent; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.template_listitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateListitemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      // row is the root itself, not a looked-up child, so row and getRoot() are the same object;
      // the cast throws ClassCastException if the view passed in is not a LinearLayout.
      LinearLayout row = (LinearLayout) rootView;

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      return new TemplateListitemBinding((LinearLayout) rootView, imgIcon, row, tbxTitle);
    }
    // id still holds the id whose lookup failed, so only the first missing view is reported, e.g.
    // a layout without tbxTitle yields a message ending in a name of the form package:id/tbxTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
