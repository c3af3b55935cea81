/*
 * Wraps a view tree with a LinearLayout root and holds its four required children, a Button, two
 * TextViews and an EditText, in public final fields. The inflate overloads funnel into bind, which
 * finds each child by id in declaration order and returns a holder only when none is missing. The
 * first missing id is reported in a NullPointerException.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TemplateDatediffBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final EditText tbxEdit;

  /**
   * Private, and bind calls it only after every lookup has returned a view.
   */
  private TemplateDatediffBinding(@NonNull LinearLayout rootView, @NonNull Button btnAction,
      @NonNull TextView lblHelp, @NonNull TextView lblLabel, @NonNull EditText tbxEdit) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
    this.tbxEdit = tbxEdit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateDatediffBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateDatediffBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent while passing false gives the root the parent's layout params without
    // attaching it, so attaching is left to the addView below.
    View root = inflater.inflate(R.layout.template_datediff, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateDatediffBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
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

      id = R.id.tbxEdit;
      EditText tbxEdit = ViewBindings.findChildViewById(rootView, id);
      if (tbxEdit == null) {
        break missingId;
      }

      // The root is cast only here, after all four lookups succeed, so a root that is not a
      // LinearLayout surfaces as ClassCastException rather than as a missing-view error.
      return new TemplateDatediffBinding((LinearLayout) rootView, btnAction, lblHelp, lblLabel,
          tbxEdit);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
