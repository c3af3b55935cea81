/*
 * Binds the template_hyperlink layout, whose LinearLayout root holds two text views, lblHelp and
 * lblLink, to final fields. With no button or label field, bind performs only two lookups before
 * constructing the binding; inflate builds the tree and delegates to it.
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

public final class TemplateHyperlinkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLink;

  private TemplateHyperlinkBinding(@NonNull LinearLayout rootView, @NonNull TextView lblHelp,
      @NonNull TextView lblLink) {
    this.rootView = rootView;
    this.lblHelp = lblHelp;
    this.lblLink = lblLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateHyperlinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true adds the root to parent after inflation; with a null parent that call
   * throws, so callers that attach must pass a container.
   */
  @NonNull
  public static TemplateHyperlinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.template_hyperlink, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateHyperlinkBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // The block exits early on the first null lookup; lblHelp is checked before lblLink, so that
    // order decides which id the exception names.
    missingId: {
      id = R.id.lblHelp;
      TextView lblHelp = ViewBindings.findChildViewById(rootView, id);
      if (lblHelp == null) {
        break missingId;
      }

      id = R.id.lblLink;
      TextView lblLink = ViewBindings.findChildViewById(rootView, id);
      if (lblLink == null) {
        break missingId;
      }

      // Reached only when both children were found; the cast assumes the layout root is a
      // LinearLayout.
      return new TemplateHyperlinkBinding((LinearLayout) rootView, lblHelp, lblLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
