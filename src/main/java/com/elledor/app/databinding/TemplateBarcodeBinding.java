/*
 * Holds typed references to the template_barcode layout: a LinearLayout root with one Button, a
 * nested LinearLayout and four TextViews. The tree can come from inflate or from the caller.
 * Either way, bind looks up all six children by id, in field order, and builds the binding only
 * when every one exists.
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

public final class TemplateBarcodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn;

  /**
   * bind assigns the view found under this id to a LinearLayout variable, so a view of another
   * type there fails with ClassCastException.
   */
  @NonNull
  public final LinearLayout layoutDescriptors;

  @NonNull
  public final TextView lblDescriptor;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final TextView lblResults;

  private TemplateBarcodeBinding(@NonNull LinearLayout rootView, @NonNull Button btn,
      @NonNull LinearLayout layoutDescriptors, @NonNull TextView lblDescriptor,
      @NonNull TextView lblHelp, @NonNull TextView lblLabel, @NonNull TextView lblResults) {
    this.rootView = rootView;
    this.btn = btn;
    this.layoutDescriptors = layoutDescriptors;
    this.lblDescriptor = lblDescriptor;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
    this.lblResults = lblResults;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    // A shortcut for a detached root: null parent, attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.template_barcode, parent, false);
    // Passing true with a null parent fails at addView, because the parent is dereferenced there.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateBarcodeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // If both lblHelp and lblResults were missing, the break at lblHelp comes first, so the
    // message names lblHelp only.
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

      id = R.id.lblResults;
      TextView lblResults = ViewBindings.findChildViewById(rootView, id);
      if (lblResults == null) {
        break missingId;
      }

      // The root itself is not looked up but cast from the argument, so bind must receive the
      // template's top view, not one of its children.
      return new TemplateBarcodeBinding((LinearLayout) rootView, btn, layoutDescriptors,
          lblDescriptor, lblHelp, lblLabel, lblResults);
    }
    // getResourceName turns the failing id into text of the form package:id/name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
