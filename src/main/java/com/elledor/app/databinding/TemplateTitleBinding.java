/*
 * Wraps a template_title view tree that needs only one child, a caption label, under its
 * LinearLayout root. inflate builds the tree and hands it to bind, which resolves that label once
 * and stores it in a final field.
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

/**
 * Başlık şablonu
 */
public final class TemplateTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblLabel;

  private TemplateTitleBinding(@NonNull LinearLayout rootView, @NonNull TextView lblLabel) {
    this.rootView = rootView;
    this.lblLabel = lblLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. The addView below does that, and it needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.template_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateTitleBinding bind(@NonNull View rootView) {
    int id = R.id.lblLabel;
    TextView lblLabel = ViewBindings.findChildViewById(rootView, id);
    // With a single required view, no labeled block is needed: a missing lblLabel throws at once,
    // and the message gives its resource name.
    if (lblLabel == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(
          rootView.getResources().getResourceName(id)));
    }

    return new TemplateTitleBinding((LinearLayout) rootView, lblLabel);
  }
}
