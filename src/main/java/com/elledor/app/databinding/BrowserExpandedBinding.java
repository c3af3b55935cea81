/*
 * Binds the browser_expanded layout, whose root is itself the WebView. No child lookup happens, so
 * wvContent and the root are the same object. getRoot and wvContent can therefore be used
 * interchangeably.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elledor.app.R;

public final class BrowserExpandedBinding implements ViewBinding {
  @NonNull
  private final WebView rootView;

  @NonNull
  public final WebView wvContent;

  private BrowserExpandedBinding(@NonNull WebView rootView, @NonNull WebView wvContent) {
    this.rootView = rootView;
    this.wvContent = wvContent;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static BrowserExpandedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BrowserExpandedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent provides layout params only; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.browser_expanded, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BrowserExpandedBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, so without this check a null root would be stored in the
    // binding instead of failing here with a clear message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    WebView wvContent = (WebView) rootView;

    return new BrowserExpandedBinding((WebView) rootView, wvContent);
  }
}
