/*
 * Holds typed references to the template_browser layout: a LinearLayout root with a Button, a
 * TextView and a WebView. bind resolves these three children by id, and both inflate overloads
 * finish by calling it.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TemplateBrowserBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnRetry;

  @NonNull
  public final TextView lblTitle;

  /**
   * The WebView is stored as found; this binding does not configure it, so its settings and any
   * loading are up to the caller.
   */
  @NonNull
  public final WebView wvContent;

  private TemplateBrowserBinding(@NonNull LinearLayout rootView, @NonNull Button btnRetry,
      @NonNull TextView lblTitle, @NonNull WebView wvContent) {
    this.rootView = rootView;
    this.btnRetry = btnRetry;
    this.lblTitle = lblTitle;
    this.wvContent = wvContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. When attachToParent is true, the explicit
    // addView below does it, and a null parent then fails.
    View root = inflater.inflate(R.layout.template_browser, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateBrowserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // btnRetry is checked first, so if it and wvContent are both missing, only btnRetry is named
      // in the exception.
      id = R.id.btnRetry;
      Button btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.lblTitle;
      TextView lblTitle = ViewBindings.findChildViewById(rootView, id);
      if (lblTitle == null) {
        break missingId;
      }

      id = R.id.wvContent;
      WebView wvContent = ViewBindings.findChildViewById(rootView, id);
      if (wvContent == null) {
        break missingId;
      }

      // Only the root is cast explicitly, and it must be a LinearLayout; the children were already
      // typed by their local variables.
      return new TemplateBrowserBinding((LinearLayout) rootView, btnRetry, lblTitle, wvContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
