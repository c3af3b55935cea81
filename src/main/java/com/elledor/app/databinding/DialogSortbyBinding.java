/*
 * Binds the dialog_sortby layout, a LinearLayout root with a ListView, a RadioGroup and two
 * TextViews, as typed final fields. Inflation goes through inflate, which always ends in bind.
 * bind resolves the four children by id in a fixed order before it builds the binding. The first
 * child that cannot be found aborts with a NullPointerException carrying its resource name, and no
 * binding is returned. The root is also exposed as dialogLayoutRoot, the same view that getRoot
 * returns.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class DialogSortbyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dialogLayoutRoot;

  @NonNull
  public final ListView lstItems;

  /**
   * Only the group is bound here; the buttons inside it get no fields of their own.
   */
  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final TextView tbxMsg;

  @NonNull
  public final TextView tbxMsg2;

  private DialogSortbyBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogLayoutRoot, @NonNull ListView lstItems,
      @NonNull RadioGroup radioGroup, @NonNull TextView tbxMsg, @NonNull TextView tbxMsg2) {
    this.rootView = rootView;
    this.dialogLayoutRoot = dialogLayoutRoot;
    this.lstItems = lstItems;
    this.radioGroup = radioGroup;
    this.tbxMsg = tbxMsg;
    this.tbxMsg2 = tbxMsg2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSortbyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSortbyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false in the inflater call, so the view is added at most once,
    // by the addView below.
    View root = inflater.inflate(R.layout.dialog_sortby, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSortbyBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    // Lookups run in the order lstItems, radioGroup, tbxMsg, tbxMsg2. If radioGroup is absent, id
    // stays R.id.radioGroup and the two TextViews are never searched for.
    missingId: {
      LinearLayout dialogLayoutRoot = (LinearLayout) rootView;

      id = R.id.lstItems;
      ListView lstItems = ViewBindings.findChildViewById(rootView, id);
      if (lstItems == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.tbxMsg;
      TextView tbxMsg = ViewBindings.findChildViewById(rootView, id);
      if (tbxMsg == null) {
        break missingId;
      }

      id = R.id.tbxMsg2;
      TextView tbxMsg2 = ViewBindings.findChildViewById(rootView, id);
      if (tbxMsg2 == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null views.
      return new DialogSortbyBinding((LinearLayout) rootView, dialogLayoutRoot, lstItems,
          radioGroup, tbxMsg, tbxMsg2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
