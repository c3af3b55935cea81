/*
 * Wraps template_pagetitle, whose root is a single TextView, so the binding holds only that view
 * and exposes it through getRoot. inflate creates the view and passes it to bind, which performs
 * no child lookups.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elledor.app.R;

public final class TemplatePagetitleBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private TemplatePagetitleBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplatePagetitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatePagetitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The return value is the TextView itself because attaching is done by addView below rather
    // than by the inflater.
    View root = inflater.inflate(R.layout.template_pagetitle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatePagetitleBinding bind(@NonNull View rootView) {
    // With no child lookups, this explicit check is what rejects a null view, throwing
    // NullPointerException with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException for any view that is not a TextView; no resource name
    // lookup is involved.
    return new TemplatePagetitleBinding((TextView) rootView);
  }
}
