/*
 * Binds dialog_title_message: a LinearLayout root with title and message TextViews. bind treats
 * the root as dialogLayoutRoot, then requires tbxMsg and tbxTitle by id in that order, throwing
 * with the first missing name. inflate creates the tree and delegates to bind.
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

public final class DialogTitleMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dialogLayoutRoot;

  @NonNull
  public final TextView tbxMsg;

  @NonNull
  public final TextView tbxTitle;

  private DialogTitleMessageBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogLayoutRoot, @NonNull TextView tbxMsg, @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.dialogLayoutRoot = dialogLayoutRoot;
    this.tbxMsg = tbxMsg;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogTitleMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogTitleMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only contributes layout parameters here; adding to it is done
    // separately when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_title_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogTitleMessageBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Taken from the root by cast, so getRoot and dialogLayoutRoot return the same LinearLayout.
      LinearLayout dialogLayoutRoot = (LinearLayout) rootView;

      id = R.id.tbxMsg;
      TextView tbxMsg = ViewBindings.findChildViewById(rootView, id);
      if (tbxMsg == null) {
        break missingId;
      }

      // Reached only after tbxMsg was found. If tbxTitle is absent, id is left as R.id.tbxTitle
      // and the thrown message names it.
      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      // The root cast repeats the earlier one and cannot fail once that one succeeded.
      return new DialogTitleMessageBinding((LinearLayout) rootView, dialogLayoutRoot, tbxMsg,
          tbxTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
