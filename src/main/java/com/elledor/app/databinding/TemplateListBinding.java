/*
 * Binds the template_list layout, a LinearLayout root, to seven final fields: text views
 * TextView01, lblHelp and lblLabel, the button btnAdd, a nested LinearLayout layoutContent, the
 * ListView lst and the EditText tbxSearch. It has the inventory binding's fields plus
 * layoutContent. inflate builds the tree and hands it to bind, which looks each child up in turn
 * and throws on the first absent one, so a returned binding holds no null view.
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

public final class TemplateListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView TextView01;

  @NonNull
  public final Button btnAdd;

  /**
   * A LinearLayout found by id below the root; unlike row in the history binding, it is a separate
   * view from getRoot().
   */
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

  private TemplateListBinding(@NonNull LinearLayout rootView, @NonNull TextView TextView01,
      @NonNull Button btnAdd, @NonNull LinearLayout layoutContent, @NonNull TextView lblHelp,
      @NonNull TextView lblLabel, @NonNull ListView lst, @NonNull EditText tbxSearch) {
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

  /**
   * Inflates detached with no parent; the caller adds getRoot() to a container if needed.
   */
  @NonNull
  public static TemplateListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.template_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateListBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // Seven lookups in order TextView01, btnAdd, layoutContent, lblHelp, lblLabel, lst, tbxSearch;
    // the first that returns null ends the block and its id is reported.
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

      id = R.id.layoutContent;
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

      // Argument order matches the constructor; the three TextView parameters would still compile
      // if swapped, so keep positions aligned.
      return new TemplateListBinding((LinearLayout) rootView, TextView01, btnAdd, layoutContent,
          lblHelp, lblLabel, lst, tbxSearch);
    }
    // getResourceName resolves the id against the root's resources, giving the full name shown in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
