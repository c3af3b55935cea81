/*
 * Binds the dialog_msg layout, a LinearLayout whose only required child is the message TextView.
 * bind uses the root for both rootView and dialogLayoutRoot and locates tbxMsg by id. The inflate
 * overloads create the tree first and then call bind.
 */
package com.alvatix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvatix.R;

public final class DialogMsgBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dialogLayoutRoot;

  @NonNull
  public final TextView tbxMsg;

  private DialogMsgBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogLayoutRoot, @NonNull TextView tbxMsg) {
    this.rootView = rootView;
    this.dialogLayoutRoot = dialogLayoutRoot;
    this.tbxMsg = tbxMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMsgBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMsgBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so inflate returns the LinearLayout itself; a true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_msg, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMsgBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Cast rather than looked up because this view is the root, so the two LinearLayout fields
      // always refer to one object.
      LinearLayout dialogLayoutRoot = (LinearLayout) rootView;

      id = R.id.tbxMsg;
      TextView tbxMsg = ViewBindings.findChildViewById(rootView, id);
      // With a single lookup, the only resource the exception can name is tbxMsg.
      if (tbxMsg == null) {
        break missingId;
      }

      return new DialogMsgBinding((LinearLayout) rootView, dialogLayoutRoot, tbxMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
