/*
 * Binds the dialog_spinner layout, a LinearLayout root holding a Spinner and a TextView, as typed
 * final fields. Callers get a binding from inflate or from bind. inflate only creates the view
 * tree and leaves all child lookups to bind. bind either returns a binding with both children set
 * or throws, naming the first missing one.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class DialogSpinnerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dialogLayoutRoot;

  /**
   * bind assigns this only after a null check, so a binding never holds it as null.
   */
  @NonNull
  public final Spinner spnItems;

  @NonNull
  public final TextView tbxMsg;

  private DialogSpinnerBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogLayoutRoot, @NonNull Spinner spnItems,
      @NonNull TextView tbxMsg) {
    this.rootView = rootView;
    this.dialogLayoutRoot = dialogLayoutRoot;
    this.spnItems = spnItems;
    this.tbxMsg = tbxMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params here; it is attached separately
    // and only when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_spinner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSpinnerBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    missingId: {
      LinearLayout dialogLayoutRoot = (LinearLayout) rootView;

      // The spinner is checked first, so if both children are missing the message names spnItems.
      id = R.id.spnItems;
      Spinner spnItems = ViewBindings.findChildViewById(rootView, id);
      if (spnItems == null) {
        break missingId;
      }

      id = R.id.tbxMsg;
      TextView tbxMsg = ViewBindings.findChildViewById(rootView, id);
      if (tbxMsg == null) {
        break missingId;
      }

      return new DialogSpinnerBinding((LinearLayout) rootView, dialogLayoutRoot, spnItems, tbxMsg);
    }
    // getResourceName turns the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
