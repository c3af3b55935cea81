/*
 * Binds the tagholders layout: a LinearLayout root holding a Button, a ListView and an EditText.
 * The inflate overloads create the tree from the layout and call bind. bind searches the three
 * children in a fixed order and either returns a binding holding them or throws an exception
 * naming the first one it could not find.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TagholdersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final ListView lstTagHolders;

  @NonNull
  public final EditText tbxFilter;

  private TagholdersBinding(@NonNull LinearLayout rootView, @NonNull Button btnAdd,
      @NonNull ListView lstTagHolders, @NonNull EditText tbxFilter) {
    this.rootView = rootView;
    this.btnAdd = btnAdd;
    this.lstTagHolders = lstTagHolders;
    this.tbxFilter = tbxFilter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagholdersBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TagholdersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout params during inflation; addView does the attaching
    // and fails if attachToParent is true with a null parent.
    View root = inflater.inflate(R.layout.tagholders, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagholdersBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order is btnAdd, lstTagHolders, tbxFilter, and id is set before each search; a missing
      // btnAdd stops the search here, so the other two are never checked.
      id = R.id.btnAdd;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.lstTagHolders;
      ListView lstTagHolders = ViewBindings.findChildViewById(rootView, id);
      if (lstTagHolders == null) {
        break missingId;
      }

      id = R.id.tbxFilter;
      EditText tbxFilter = ViewBindings.findChildViewById(rootView, id);
      if (tbxFilter == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root handed to bind is not a LinearLayout, even
      // when all three children were found.
      return new TagholdersBinding((LinearLayout) rootView, btnAdd, lstTagHolders, tbxFilter);
    }
    // The message gives the resource name of the one id that failed, e.g. the name for tbxFilter
    // when only the filter field is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
