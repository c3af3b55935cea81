/*
 * Binds the path_selector layout, a LinearLayout holding a TreeViewList from pl.polidea.treeview.
 * inflate builds it, and bind fetches the tree list by id and throws if it is absent.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

import pl.polidea.treeview.TreeViewList;

public final class PathSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Assigned once from the lookup in bind, after its null check, so it is never null after
   * construction.
   */
  @NonNull
  public final TreeViewList mainTreeView;

  private PathSelectorBinding(@NonNull LinearLayout rootView,
      @NonNull TreeViewList mainTreeView) {
    this.rootView = rootView;
    this.mainTreeView = mainTreeView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PathSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PathSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true calls addView on parent, so parent must then be non-null; with false the
    // root is returned detached.
    View root = inflater.inflate(R.layout.path_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PathSelectorBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was not found.
    int id;
    missingId: {
      id = R.id.mainTreeView;
      // findChildViewById is generic, so the assignment types its result as TreeViewList. A view
      // with this id of another class would fail here with ClassCastException.
      TreeViewList mainTreeView = ViewBindings.findChildViewById(rootView, id);
      if (mainTreeView == null) {
        break missingId;
      }

      return new PathSelectorBinding((LinearLayout) rootView, mainTreeView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
