/*
 * Binds the template_paragraph layout, a LinearLayout holding two text views, a link label and a
 * title label, and exposes both as final fields. The inflate methods create the tree and pass it
 * to bind, which looks up lblLink before lblTitle and returns a binding only when both exist.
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

public final class TemplateParagraphBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblLink;

  @NonNull
  public final TextView lblTitle;

  private TemplateParagraphBinding(@NonNull LinearLayout rootView, @NonNull TextView lblLink,
      @NonNull TextView lblTitle) {
    this.rootView = rootView;
    this.lblLink = lblLink;
    this.lblTitle = lblTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateParagraphBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to calling the three-argument inflate with a null parent and false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateParagraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true adds the root to parent after inflation, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.template_paragraph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateParagraphBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // lblLink is checked first, so a layout missing both labels reports lblLink.
      id = R.id.lblLink;
      TextView lblLink = ViewBindings.findChildViewById(rootView, id);
      if (lblLink == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only once both labels have been found.
      return new TemplateParagraphBinding((LinearLayout) rootView, lblLink, lblTitle);
    }
    // Builds the message from the full resource name of the missing id, e.g. one ending in
    // id/lblTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
