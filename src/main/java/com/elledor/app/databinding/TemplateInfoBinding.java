/*
 * Binds the template_info layout, a LinearLayout root holding an ImageButton and a text view, to
 * final fields. inflate creates the tree and hands it to bind, which verifies both children before
 * building the binding and throws naming the first one absent.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TemplateInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnInfo;

  @NonNull
  public final TextView lblLabel;

  private TemplateInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageButton btnInfo,
      @NonNull TextView lblLabel) {
    this.rootView = rootView;
    this.btnInfo = btnInfo;
    this.lblLabel = lblLabel;
  }

  /**
   * Returns the same root the binding was built from, typed as LinearLayout rather than plain
   * View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.template_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateInfoBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // btnInfo is looked up first, then lblLabel; the first one missing leaves its id in id and
    // jumps past the return to the throw.
    missingId: {
      id = R.id.btnInfo;
      ImageButton btnInfo = ViewBindings.findChildViewById(rootView, id);
      if (btnInfo == null) {
        break missingId;
      }

      id = R.id.lblLabel;
      TextView lblLabel = ViewBindings.findChildViewById(rootView, id);
      if (lblLabel == null) {
        break missingId;
      }

      return new TemplateInfoBinding((LinearLayout) rootView, btnInfo, lblLabel);
    }
    // The exception type is NullPointerException even though the cause is an absent child view, so
    // catching code must expect that type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
