/*
 * Wraps a view tree with a LinearLayout root and exposes seven required children as public final
 * fields: two TextViews, two Buttons, a LinearLayout, a ListView and an EditText. Both inflate
 * overloads pass the new root to bind, which checks the ids in declaration order. It builds the
 * holder only when all seven are found; otherwise it throws for the first absent one.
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

public final class TemplateEmaillistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView TextView01;

  @NonNull
  public final Button btnAdd;

  @NonNull
  public final Button btnContacts;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final ListView lst;

  @NonNull
  public final EditText tbxEmail;

  /**
   * Private, so that only bind, after finding all seven views, can create an instance; the fields
   * are final and keep these references for the life of the holder.
   */
  private TemplateEmaillistBinding(@NonNull LinearLayout rootView, @NonNull TextView TextView01,
      @NonNull Button btnAdd, @NonNull Button btnContacts, @NonNull LinearLayout layoutContent,
      @NonNull TextView lblLabel, @NonNull ListView lst, @NonNull EditText tbxEmail) {
    this.rootView = rootView;
    this.TextView01 = TextView01;
    this.btnAdd = btnAdd;
    this.btnContacts = btnContacts;
    this.layoutContent = layoutContent;
    this.lblLabel = lblLabel;
    this.lst = lst;
    this.tbxEmail = tbxEmail;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateEmaillistBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false, so the caller gets a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateEmaillistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the inflater from attaching, while parent still provides layout
    // params and the explicit addView below does the attaching when requested.
    View root = inflater.inflate(R.layout.template_emaillist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateEmaillistBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.TextView01;
      // TextView01 is looked up first, so if it is absent the error names it even when later views
      // are also missing.
      TextView TextView01 = ViewBindings.findChildViewById(rootView, id);
      if (TextView01 == null) {
        break missingId;
      }

      id = R.id.btnAdd;
      Button btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.btnContacts;
      Button btnContacts = ViewBindings.findChildViewById(rootView, id);
      if (btnContacts == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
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

      id = R.id.tbxEmail;
      EditText tbxEmail = ViewBindings.findChildViewById(rootView, id);
      if (tbxEmail == null) {
        break missingId;
      }

      // The root is cast only after all seven lookups, so a root of another type fails here with
      // ClassCastException.
      return new TemplateEmaillistBinding((LinearLayout) rootView, TextView01, btnAdd, btnContacts,
          layoutContent, lblLabel, lst, tbxEmail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
