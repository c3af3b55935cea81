/*
 * Binds the template_signature layout, a LinearLayout root with a button, an imgThumbnail
 * ImageView and two labels, into final fields. Both inflate overloads inflate without attaching,
 * optionally add the root to the parent, and pass it to bind. bind resolves btn, imgThumbnail,
 * lblHelp and lblLabel in that order and throws with the resource name of the first one missing.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TemplateSignatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btn;

  @NonNull
  public final ImageView imgThumbnail;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  private TemplateSignatureBinding(@NonNull LinearLayout rootView, @NonNull Button btn,
      @NonNull ImageView imgThumbnail, @NonNull TextView lblHelp, @NonNull TextView lblLabel) {
    this.rootView = rootView;
    this.btn = btn;
    this.imgThumbnail = imgThumbnail;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent serves only for layout params during inflation; attachToParent true with a null
    // parent throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.template_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateSignatureBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.btn;
      Button btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.imgThumbnail;
      ImageView imgThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbnail == null) {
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

      // Reached only when all four children were found; the cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new TemplateSignatureBinding((LinearLayout) rootView, btn, imgThumbnail, lblHelp,
          lblLabel);
    }
    // If btn resolves but imgThumbnail does not, id is R.id.imgThumbnail here and both labels are
    // left unsearched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
