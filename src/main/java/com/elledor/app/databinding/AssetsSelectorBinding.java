/*
 * Binds the assets_selector layout: a LinearLayout root holding a delete button, an info container
 * with its label, and a list. Both inflate overloads build the tree and pass it to bind, which
 * resolves the four children by id. The binding is built only when none is missing. Fields are
 * final and set once in the private constructor, so a binding always refers to the tree it was
 * bound to.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class AssetsSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final LinearLayout layoutInfo;

  @NonNull
  public final TextView lblInfo;

  @NonNull
  public final ListView lst;

  private AssetsSelectorBinding(@NonNull LinearLayout rootView, @NonNull Button btnDelete,
      @NonNull LinearLayout layoutInfo, @NonNull TextView lblInfo, @NonNull ListView lst) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.layoutInfo = layoutInfo;
    this.lblInfo = lblInfo;
    this.lst = lst;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AssetsSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AssetsSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done below, not by the inflater. attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.assets_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AssetsSelectorBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its id.
    int id;
    // A missing lblInfo, for instance, breaks out after btnDelete and layoutInfo were found,
    // leaving id set to R.id.lblInfo for the message below.
    missingId: {
      id = R.id.btnDelete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.layoutInfo;
      LinearLayout layoutInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutInfo == null) {
        break missingId;
      }

      id = R.id.lblInfo;
      TextView lblInfo = ViewBindings.findChildViewById(rootView, id);
      if (lblInfo == null) {
        break missingId;
      }

      id = R.id.lst;
      ListView lst = ViewBindings.findChildViewById(rootView, id);
      if (lst == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout.
      return new AssetsSelectorBinding((LinearLayout) rootView, btnDelete, layoutInfo, lblInfo, lst);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
