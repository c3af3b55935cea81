/*
 * Binds the template_inventory layout to six final fields under a LinearLayout root: text views
 * TextView01, lblHelp and lblLabel, the button btnAdd, the ListView lst and the EditText
 * tbxSearch. inflate builds the tree and passes it to bind, which looks each child up in that
 * order and throws when one is missing, so every field of a returned binding is non-null.
 * findChildViewById is generic, so a child with the right id but the wrong widget type fails with
 * ClassCastException at its assignment.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TemplateInventoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView TextView01;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final ListView lst;

  @NonNull
  public final EditText tbxSearch;

  private TemplateInventoryBinding(@NonNull LinearLayout rootView, @NonNull TextView TextView01,
      @NonNull Button btnAdd, @NonNull TextView lblHelp, @NonNull TextView lblLabel,
      @NonNull ListView lst, @NonNull EditText tbxSearch) {
    this.rootView = rootView;
    this.TextView01 = TextView01;
    this.btnAdd = btnAdd;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
    this.lst = lst;
    this.tbxSearch = tbxSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateInventoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater receives attach false regardless of the flag, so the layout is never attached
   * twice; the flag only controls the explicit addView call.
   */
  @NonNull
  public static TemplateInventoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.template_inventory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateInventoryBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // Six lookups in fixed order: TextView01, btnAdd, lblHelp, lblLabel, lst, tbxSearch; if lst
    // and tbxSearch are both absent, only lst is named.
    missingId: {
      id = R.id.TextView01;
      TextView TextView01 = ViewBindings.findChildViewById(rootView, id);
      if (TextView01 == null) {
        break missingId;
      }

      id = R.id.btnAdd;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.lblHelp;
      TextView lblHelp = ViewBindings.findChildViewById(rootView, id);
      if (lblHelp == null) {
        break missingId;
      }

      id = R.id.lblLabel;
      TextView lblLabel = ViewBindings.findChildViewById(rootView, id);
      if (lblLabel == null) {
        break missingId;
      }

      id = R.id.lst;
      ListView lst = ViewBindings.findChildViewById(rootView, id);
      if (lst == null) {
        break missingId;
      }

      id = R.id.tbxSearch;
      EditText tbxSearch = ViewBindings.findChildViewById(rootView, id);
      if (tbxSearch == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameters, since three of them are TextView
      // and a swap would still compile.
      return new TemplateInventoryBinding((LinearLayout) rootView, TextView01, btnAdd, lblHelp,
          lblLabel, lst, tbxSearch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
