/*
 * Binds the template_webhook layout: five children, among them a nested LinearLayout, under a
 * LinearLayout root. Callers reach bind either directly or through inflate. bind resolves the
 * children in a fixed order and builds the binding only when all of them are present. Otherwise it
 * throws, naming the first gap.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

/**
 * Webhook şablonu
 */
public final class TemplateWebhookBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn;

  /**
   * This field is typed as LinearLayout, so its container methods can be used without a cast. Its
   * own children are not bound here.
   */
  @NonNull
  public final LinearLayout layoutDescriptors;

  @NonNull
  public final TextView lblDescriptor;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  private TemplateWebhookBinding(@NonNull LinearLayout rootView, @NonNull Button btn,
      @NonNull LinearLayout layoutDescriptors, @NonNull TextView lblDescriptor,
      @NonNull TextView lblHelp, @NonNull TextView lblLabel) {
    this.rootView = rootView;
    this.btn = btn;
    this.layoutDescriptors = layoutDescriptors;
    this.lblDescriptor = lblDescriptor;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateWebhookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateWebhookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root. The explicit addView does that, and it needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.template_webhook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateWebhookBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each of the five lookups. If, say, layoutDescriptors is missing, the
    // error names it and the three labels after it are never searched for.
    missingId: {
      id = R.id.btn;
      Button btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.layoutDescriptors;
      LinearLayout layoutDescriptors = ViewBindings.findChildViewById(rootView, id);
      if (layoutDescriptors == null) {
        break missingId;
      }

      id = R.id.lblDescriptor;
      TextView lblDescriptor = ViewBindings.findChildViewById(rootView, id);
      if (lblDescriptor == null) {
        break missingId;
      }

      id = R.id.lblHelp;
      TextView lblHelp = ViewBindings.findChildViewById(rootView, id);
      if (lblHelp == null) {
        break missingId;
      }

      id = R.id.lblLabel;
      TextView lblLabel = ViewBindings.findChildViewById(rootView, id);
      if (lblLabel == null) {
        break missingId;
      }

      // The root passed in must be a LinearLayout, otherwise this cast throws.
      return new TemplateWebhookBinding((LinearLayout) rootView, btn, layoutDescriptors,
          lblDescriptor, lblHelp, lblLabel);
    }
    // Only the first missing id reaches this line, converted to its resource name for the
    // exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
