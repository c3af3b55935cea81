/*
 * Binds the template_masterdetail layout, which holds a list, a search box, an add button, a
 * content area and three text labels, and hands them out as final fields. Callers get an instance
 * from inflate, which inflates the layout and delegates to bind, or from bind on a view they
 * already have. bind checks seven ids one after another and builds the object only when every one
 * resolves, otherwise it throws naming the first id that failed.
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

public final class TemplateMasterdetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView TextView01;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final ListView lst;

  @NonNull
  public final EditText tbxSearch;

  private TemplateMasterdetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView TextView01, @NonNull Button btnAdd,
      @NonNull LinearLayout layoutContent, @NonNull TextView lblHelp, @NonNull TextView lblLabel,
      @NonNull ListView lst, @NonNull EditText tbxSearch) {
    this.rootView = rootView;
    this.TextView01 = TextView01;
    this.btnAdd = btnAdd;
    this.layoutContent = layoutContent;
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
  public static TemplateMasterdetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false), so the caller receives an unattached root and places
    // it in a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateMasterdetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When parent is given it supplies layout parameters for the root even though attaching waits
    // for the addView call below, which only runs if attachToParent is true.
    View root = inflater.inflate(R.layout.template_masterdetail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateMasterdetailBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order TextView01, btnAdd, layoutContent, lblHelp, lblLabel, lst,
      // tbxSearch; if both lst and tbxSearch are absent, the break at lst fires first and the
      // error names lst only.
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

      id = R.id.layoutContent;
      // findChildViewById returns its result typed to the variable, so a view of a different class
      // under this id throws ClassCastException at this assignment rather than returning null.
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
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

      // The root is cast only here, after all seven children exist, so a wrong root type shows up
      // as ClassCastException only for layouts that pass every lookup.
      return new TemplateMasterdetailBinding((LinearLayout) rootView, TextView01, btnAdd,
          layoutContent, lblHelp, lblLabel, lst, tbxSearch);
    }
    // The thrown NullPointerException carries the resource name, such as one ending in
    // id/tbxSearch, not the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
