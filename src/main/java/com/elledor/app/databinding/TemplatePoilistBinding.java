/*
 * Wraps an inflated template_poilist tree whose root is a LinearLayout, holding final references
 * to two buttons, the layoutDescriptors container and three labels so callers need no repeated
 * lookups. Both inflate overloads end in bind, which resolves each child by ID and builds the
 * instance through the private constructor. bind can also be called directly on a tree inflated
 * elsewhere. The fields are set once, so a binding always points at the tree it was built from.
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

public final class TemplatePoilistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final LinearLayout layoutDescriptors;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final TextView lblLocation;

  private TemplatePoilistBinding(@NonNull LinearLayout rootView, @NonNull Button btn,
      @NonNull Button btnAction, @NonNull LinearLayout layoutDescriptors,
      @NonNull TextView lblHelp, @NonNull TextView lblLabel, @NonNull TextView lblLocation) {
    this.rootView = rootView;
    this.btn = btn;
    this.btnAction = btnAction;
    this.layoutDescriptors = layoutDescriptors;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
    this.lblLocation = lblLocation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplatePoilistBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's
    // layout attributes from the XML are not applied until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatePoilistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and the parent is used only for layout params;
    // attaching happens by hand below, so with attachToParent true a null parent makes addView
    // throw NullPointerException.
    View root = inflater.inflate(R.layout.template_poilist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatePoilistBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.btn;
      Button btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.layoutDescriptors;
      LinearLayout layoutDescriptors = ViewBindings.findChildViewById(rootView, id);
      if (layoutDescriptors == null) {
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

      id = R.id.lblLocation;
      TextView lblLocation = ViewBindings.findChildViewById(rootView, id);
      if (lblLocation == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new TemplatePoilistBinding((LinearLayout) rootView, btn, btnAction, layoutDescriptors,
          lblHelp, lblLabel, lblLocation);
    }
    // id still holds the lookup that failed: if btn and btnAction resolve but layoutDescriptors
    // does not, the message names layoutDescriptors and the three labels are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
