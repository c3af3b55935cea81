/*
 * Binds the template_video layout to typed fields, a button and two labels under a LinearLayout
 * root. Both inflate overloads inflate the layout and then call bind. bind finds every child by id
 * once, and the resulting instance only hands out those references and the root.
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
 * Video giriş şablonudur
 */
public final class TemplateVideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  private TemplateVideoBinding(@NonNull LinearLayout rootView, @NonNull Button btn,
      @NonNull TextView lblHelp, @NonNull TextView lblLabel) {
    this.rootView = rootView;
    this.btn = btn;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false lets the root take layout params from it.
    // Attaching is left to the addView that follows.
    View root = inflater.inflate(R.layout.template_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateVideoBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run btn, lblHelp, lblLabel, and the first null breaks out, so id identifies exactly
    // that view.
    missingId: {
      id = R.id.btn;
      Button btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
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

      // This cast throws if the bound root is not a LinearLayout.
      return new TemplateVideoBinding((LinearLayout) rootView, btn, lblHelp, lblLabel);
    }
    // The message carries the missing view's full resource name, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
