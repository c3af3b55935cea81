/*
 * Binds the template_readonly_address layout, a LinearLayout root with a btnShowMap button and two
 * labels, into final fields. Both inflate overloads inflate the layout without attaching, attach
 * it manually when asked, and pass the tree to bind. bind searches btnShowMap, lblLabel and
 * lblValue in that order and throws on the first one absent.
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

public final class TemplateReadonlyAddressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnShowMap;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final TextView lblValue;

  private TemplateReadonlyAddressBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnShowMap, @NonNull TextView lblLabel, @NonNull TextView lblValue) {
    this.rootView = rootView;
    this.btnShowMap = btnShowMap;
    this.lblLabel = lblLabel;
    this.lblValue = lblValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateReadonlyAddressBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateReadonlyAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; with attachToParent true it must be
    // non-null, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.template_readonly_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateReadonlyAddressBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.btnShowMap;
      Button btnShowMap = ViewBindings.findChildViewById(rootView, id);
      if (btnShowMap == null) {
        break missingId;
      }

      id = R.id.lblLabel;
      TextView lblLabel = ViewBindings.findChildViewById(rootView, id);
      if (lblLabel == null) {
        break missingId;
      }

      id = R.id.lblValue;
      TextView lblValue = ViewBindings.findChildViewById(rootView, id);
      if (lblValue == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded; the root cast throws ClassCastException if
      // it is not a LinearLayout.
      return new TemplateReadonlyAddressBinding((LinearLayout) rootView, btnShowMap, lblLabel,
          lblValue);
    }
    // If btnShowMap resolves but lblLabel does not, id is R.id.lblLabel here and the message
    // carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
