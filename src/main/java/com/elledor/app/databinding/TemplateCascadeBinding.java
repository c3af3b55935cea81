/*
 * Holds typed references to the template_cascade layout: a LinearLayout root with two Buttons, a
 * nested LinearLayout and three TextViews. Both inflate overloads inflate the layout and then call
 * bind. bind finds the six children by id and builds the binding only when all of them exist.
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

public final class TemplateCascadeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn;

  /**
   * btn2 and lblLabel2 are separate views with their own ids, looked up independently of btn and
   * lblLabel.
   */
  @NonNull
  public final Button btn2;

  /**
   * Assigned from a lookup typed as LinearLayout, so the view under this id must be one or bind
   * throws ClassCastException.
   */
  @NonNull
  public final LinearLayout layoutDescriptors;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final TextView lblLabel2;

  private TemplateCascadeBinding(@NonNull LinearLayout rootView, @NonNull Button btn,
      @NonNull Button btn2, @NonNull LinearLayout layoutDescriptors, @NonNull TextView lblHelp,
      @NonNull TextView lblLabel, @NonNull TextView lblLabel2) {
    this.rootView = rootView;
    this.btn = btn;
    this.btn2 = btn2;
    this.layoutDescriptors = layoutDescriptors;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
    this.lblLabel2 = lblLabel2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateCascadeBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root without container layout params; adding it to a hierarchy is left to
    // the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateCascadeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.template_cascade, parent, false);
    // Needs a non-null parent. The root is added before bind runs and stays added if bind throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateCascadeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Six lookups run in fixed order. If btn2 is missing while btn exists, the break leaves id at
    // R.id.btn2 and the later lookups never run.
    missingId: {
      id = R.id.btn;
      Button btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.btn2;
      Button btn2 = ViewBindings.findChildViewById(rootView, id);
      if (btn2 == null) {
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

      id = R.id.lblLabel2;
      TextView lblLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (lblLabel2 == null) {
        break missingId;
      }

      return new TemplateCascadeBinding((LinearLayout) rootView, btn, btn2, layoutDescriptors,
          lblHelp, lblLabel, lblLabel2);
    }
    // In that example, getResourceName turns R.id.btn2 into text of the form package:id/btn2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
