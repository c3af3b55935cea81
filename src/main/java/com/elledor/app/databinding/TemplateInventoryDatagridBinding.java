/*
 * Binds the template_inventory_datagrid layout, a LinearLayout root with TextView01, btnAdd,
 * lblHelp, lblLabel and tbxSearch as final fields. It matches the inventory binding except that it
 * has no ListView field, so bind performs five lookups instead of six. inflate builds the tree and
 * calls bind, which throws a NullPointerException naming the first absent child, so a returned
 * binding has every field set.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TemplateInventoryDatagridBinding implements ViewBinding {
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
  public final EditText tbxSearch;

  /**
   * Private; instances come only from bind, which passes only non-null views.
   */
  private TemplateInventoryDatagridBinding(@NonNull LinearLayout rootView,
      @NonNull TextView TextView01, @NonNull Button btnAdd, @NonNull TextView lblHelp,
      @NonNull TextView lblLabel, @NonNull EditText tbxSearch) {
    this.rootView = rootView;
    this.TextView01 = TextView01;
    this.btnAdd = btnAdd;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
    this.tbxSearch = tbxSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateInventoryDatagridBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false, since attaching calls addView on it.
   */
  @NonNull
  public static TemplateInventoryDatagridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.template_inventory_datagrid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateInventoryDatagridBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // With ids checked as TextView01, btnAdd, lblHelp, lblLabel, tbxSearch, a layout missing both
    // btnAdd and tbxSearch reports btnAdd.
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

      id = R.id.tbxSearch;
      EditText tbxSearch = ViewBindings.findChildViewById(rootView, id);
      if (tbxSearch == null) {
        break missingId;
      }

      // TextView01, lblHelp and lblLabel share the TextView type, so their positions here must
      // follow the constructor's parameters exactly.
      return new TemplateInventoryDatagridBinding((LinearLayout) rootView, TextView01, btnAdd,
          lblHelp, lblLabel, tbxSearch);
    }
    // The resource name gives the message its package:id/name form, as in the form binding's
    // example.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
