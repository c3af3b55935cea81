/*
 * Binds the template_path layout, a LinearLayout holding a button, a help label and a label, and
 * exposes them as final fields. inflate builds the view tree and passes it to bind, which can also
 * be used on an already inflated view. bind searches for btn, lblHelp and lblLabel in that order
 * and stops at the first id it cannot find.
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

public final class TemplatePathBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  private TemplatePathBinding(@NonNull LinearLayout rootView, @NonNull Button btn,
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
  public static TemplatePathBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached with no parent, so the caller must add the returned root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplatePathBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView below so bind receives the layout root rather than parent.
    View root = inflater.inflate(R.layout.template_path, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplatePathBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Each id is stored before its search, so a null result lets the break report that exact id.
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

      // Reached only when all three children were found; the root cast then throws
      // ClassCastException if the root is not a LinearLayout.
      return new TemplatePathBinding((LinearLayout) rootView, btn, lblHelp, lblLabel);
    }
    // The NullPointerException message holds the resource name of the first missing view, so a
    // layout missing lblLabel reports a name ending in id/lblLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
