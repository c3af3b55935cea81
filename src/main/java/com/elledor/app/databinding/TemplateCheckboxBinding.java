/*
 * Wraps the template_checkbox layout, whose top view is a single CheckBox, so the binding holds
 * only that root and looks up no children.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elledor.app.R;

public final class TemplateCheckboxBinding implements ViewBinding {
  @NonNull
  private final CheckBox rootView;

  private TemplateCheckboxBinding(@NonNull CheckBox rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public CheckBox getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    // The result is detached: no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.template_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateCheckboxBinding bind(@NonNull View rootView) {
    // bind needs no id lookups; it only rejects a null argument with a NullPointerException named
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The argument must itself be a CheckBox, otherwise the cast throws ClassCastException.
    return new TemplateCheckboxBinding((CheckBox) rootView);
  }
}
