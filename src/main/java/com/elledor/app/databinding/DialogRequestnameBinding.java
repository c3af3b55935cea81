/*
 * Binds the dialog_requestname layout, a LinearLayout root with a message TextView and an
 * EditText, into typed final fields. The inflate overloads inflate the layout detached, attach it
 * by hand when asked, and then call bind, which does all the child lookups. bind also accepts a
 * root that was inflated elsewhere. A missing child stops bind with a NullPointerException naming
 * that child's resource, so a returned binding always has every field set.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class DialogRequestnameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dialogLayoutRoot;

  @NonNull
  public final TextView tbxMsg;

  /**
   * Typed as EditText, so the view with this id must be an EditText or a subclass; any other view
   * type makes the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final EditText tbxName;

  private DialogRequestnameBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dialogLayoutRoot, @NonNull TextView tbxMsg,
      @NonNull EditText tbxName) {
    this.rootView = rootView;
    this.dialogLayoutRoot = dialogLayoutRoot;
    this.tbxMsg = tbxMsg;
    this.tbxName = tbxName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRequestnameBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is built without container layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRequestnameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_requestname, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRequestnameBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported by name if that view is missing.
    int id;
    missingId: {
      // dialogLayoutRoot is rootView itself, cast rather than looked up, so it adds no id to
      // check.
      LinearLayout dialogLayoutRoot = (LinearLayout) rootView;

      id = R.id.tbxMsg;
      TextView tbxMsg = ViewBindings.findChildViewById(rootView, id);
      if (tbxMsg == null) {
        break missingId;
      }

      id = R.id.tbxName;
      // tbxMsg has already been found at this point, so if this lookup returns null the error
      // names tbxName.
      EditText tbxName = ViewBindings.findChildViewById(rootView, id);
      if (tbxName == null) {
        break missingId;
      }

      return new DialogRequestnameBinding((LinearLayout) rootView, dialogLayoutRoot, tbxMsg,
          tbxName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
