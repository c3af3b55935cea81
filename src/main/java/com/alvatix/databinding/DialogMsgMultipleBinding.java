/*
 * Binds dialog_msg_multiple, a LinearLayout with a message TextView and a ListView of items.
 * inflate builds the tree and calls bind, which reuses the root as dialogLayoutRoot and finds the
 * list before the message. The binding is built only if both exist. Its fields and lookup order
 * match DialogListBinding's, but it inflates its own layout resource.
 */
package com.alvatix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvatix.R;

public final class DialogMsgMultipleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dialogLayoutRoot;

  @NonNull
  public final ListView lstItems;

  @NonNull
  public final TextView tbxMsg;

  private DialogMsgMultipleBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogLayoutRoot, @NonNull ListView lstItems,
      @NonNull TextView tbxMsg) {
    this.rootView = rootView;
    this.dialogLayoutRoot = dialogLayoutRoot;
    this.lstItems = lstItems;
    this.tbxMsg = tbxMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMsgMultipleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMsgMultipleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true needs a non-null parent, which is added to only after inflation.
    View root = inflater.inflate(R.layout.dialog_msg_multiple, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMsgMultipleBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The root doubles as dialogLayoutRoot, so no lookup or null check is needed for it.
      LinearLayout dialogLayoutRoot = (LinearLayout) rootView;

      // If the list is missing, the message names lstItems even when tbxMsg is also absent,
      // because the break happens before tbxMsg is tried.
      id = R.id.lstItems;
      ListView lstItems = ViewBindings.findChildViewById(rootView, id);
      if (lstItems == null) {
        break missingId;
      }

      id = R.id.tbxMsg;
      TextView tbxMsg = ViewBindings.findChildViewById(rootView, id);
      if (tbxMsg == null) {
        break missingId;
      }

      return new DialogMsgMultipleBinding((LinearLayout) rootView, dialogLayoutRoot, lstItems,
          tbxMsg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
