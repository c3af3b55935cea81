/*
 * Binds the template_time layout and exposes a button plus help and caption labels under a
 * LinearLayout root. Callers use inflate, optionally attaching the result to a parent, or call
 * bind on an existing tree. bind checks the three children in turn and throws, naming the first
 * one it cannot find.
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
 * Saat girici şablonu
 */
public final class TemplateTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnTime;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  private TemplateTimeBinding(@NonNull LinearLayout rootView, @NonNull Button btnTime,
      @NonNull TextView lblHelp, @NonNull TextView lblLabel) {
    this.rootView = rootView;
    this.btnTime = btnTime;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent takes effect only through the explicit addView, not through the inflater, so
    // a true flag with a null parent throws there.
    View root = inflater.inflate(R.layout.template_time, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateTimeBinding bind(@NonNull View rootView) {
    int id;
    // The check order is btnTime, lblHelp, lblLabel. If both btnTime and lblLabel are absent, only
    // btnTime is reported, because the block is left at the first miss.
    missingId: {
      id = R.id.btnTime;
      Button btnTime = ViewBindings.findChildViewById(rootView, id);
      if (btnTime == null) {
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

      return new TemplateTimeBinding((LinearLayout) rootView, btnTime, lblHelp, lblLabel);
    }
    // Reaching this line means one lookup returned null. id names that view and is turned into its
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
