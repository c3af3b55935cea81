/*
 * Binds the surveys layout: a ConstraintLayout root holding a TreeViewList from the pl.polidea
 * treeview library and a ListView. Both inflate overloads build the tree and delegate to bind.
 * bind looks up folders and then lst, and exposes them with the root. The first one not found ends
 * binding with an exception naming it.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

import pl.polidea.treeview.TreeViewList;

public final class SurveysBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TreeViewList folders;

  @NonNull
  public final ListView lst;

  private SurveysBinding(@NonNull ConstraintLayout rootView, @NonNull TreeViewList folders,
      @NonNull ListView lst) {
    this.rootView = rootView;
    this.folders = folders;
    this.lst = lst;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SurveysBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SurveysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; when attachToParent is true the root is attached by
    // addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.surveys, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SurveysBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // folders is searched first, so if both lists are missing the exception names folders and
      // lst is never looked up.
      id = R.id.folders;
      TreeViewList folders = ViewBindings.findChildViewById(rootView, id);
      if (folders == null) {
        break missingId;
      }

      id = R.id.lst;
      ListView lst = ViewBindings.findChildViewById(rootView, id);
      if (lst == null) {
        break missingId;
      }

      // Reached only when both lookups succeed; the cast throws ClassCastException if the layout's
      // root is not a ConstraintLayout.
      return new SurveysBinding((ConstraintLayout) rootView, folders, lst);
    }
    // id names the lookup that broke out of the block, e.g. lst when the tree list was found but
    // the plain list was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
