/*
 * Binds the template_scanrfid layout, a LinearLayout root with a button, the layoutDescriptors
 * container and three labels, into final fields. Both inflate overloads inflate without attaching,
 * optionally add the root to the parent themselves, and pass the tree to bind. bind resolves btn,
 * layoutDescriptors, lblDescriptor, lblHelp and lblLabel in that order, so the first missing one
 * in that sequence is what a failure names. Unlike TemplatePoilistBinding it has a single button
 * and an lblDescriptor label instead of btnAction and lblLocation.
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

public final class TemplateScanrfidBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn;

  @NonNull
  public final LinearLayout layoutDescriptors;

  @NonNull
  public final TextView lblDescriptor;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  private TemplateScanrfidBinding(@NonNull LinearLayout rootView, @NonNull Button btn,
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
  public static TemplateScanrfidBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateScanrfidBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and then calling addView keeps layout params from the
    // parent; a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.template_scanrfid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateScanrfidBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported.
    int id;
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

      // All five lookups succeeded; the root cast throws ClassCastException if the layout root is
      // not a LinearLayout.
      return new TemplateScanrfidBinding((LinearLayout) rootView, btn, layoutDescriptors,
          lblDescriptor, lblHelp, lblLabel);
    }
    // Example: if btn and layoutDescriptors resolve but lblDescriptor does not, id is
    // R.id.lblDescriptor and the two remaining labels are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
