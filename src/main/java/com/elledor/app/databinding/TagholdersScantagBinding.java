/*
 * Binds the tagholders_scantag layout to typed fields: a LinearLayout root, an ImageView and two
 * TextViews. inflate creates the tree and delegates to bind, which checks each child in turn and
 * throws on the first absent one. As a result the private constructor only receives non-null
 * views.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TagholdersScantagBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnNext;

  /**
   * Refers to the root LinearLayout, the same instance that getRoot returns.
   */
  @NonNull
  public final LinearLayout dialogLayoutRoot;

  @NonNull
  public final TextView tbxMessage;

  @NonNull
  public final TextView tbxMessage2;

  private TagholdersScantagBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnNext,
      @NonNull LinearLayout dialogLayoutRoot, @NonNull TextView tbxMessage,
      @NonNull TextView tbxMessage2) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.dialogLayoutRoot = dialogLayoutRoot;
    this.tbxMessage = tbxMessage;
    this.tbxMessage2 = tbxMessage2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagholdersScantagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with false lets parent shape the layout params without attaching the view; the
   * explicit addView does the attaching, so parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static TagholdersScantagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tagholders_scantag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagholdersScantagBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnNext;
      ImageView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      // Reuses the root instead of searching for it, so this step cannot fail with a missing ID;
      // only the cast can fail, if the root is not a LinearLayout.
      LinearLayout dialogLayoutRoot = (LinearLayout) rootView;

      id = R.id.tbxMessage;
      TextView tbxMessage = ViewBindings.findChildViewById(rootView, id);
      if (tbxMessage == null) {
        break missingId;
      }

      id = R.id.tbxMessage2;
      TextView tbxMessage2 = ViewBindings.findChildViewById(rootView, id);
      if (tbxMessage2 == null) {
        break missingId;
      }

      return new TagholdersScantagBinding((LinearLayout) rootView, btnNext, dialogLayoutRoot,
          tbxMessage, tbxMessage2);
    }
    // Builds the message from the ID that caused the break; for example, it names tbxMessage2 when
    // the first two lookups succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
