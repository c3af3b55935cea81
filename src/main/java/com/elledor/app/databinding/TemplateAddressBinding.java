/*
 * Holds typed references to the views of the template_address layout: a LinearLayout root with two
 * Buttons, a nested LinearLayout, three TextViews and five EditTexts. Both inflate overloads build
 * the view tree and pass it to bind. bind looks up every child by id and constructs the object
 * only when all eleven are found.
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

public final class TemplateAddressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public view field is final and set once in the constructor. bind throws before
   * construction if any lookup returns null, so none of these fields is ever null.
   */
  @NonNull
  public final Button btnAction;

  @NonNull
  public final Button btnValidate;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final TextView lblHelp;

  @NonNull
  public final TextView lblLabel;

  @NonNull
  public final TextView lblLocation;

  @NonNull
  public final EditText tbxCity;

  @NonNull
  public final EditText tbxPostalCode;

  @NonNull
  public final EditText tbxState;

  @NonNull
  public final EditText tbxStreet1;

  @NonNull
  public final EditText tbxStreet2;

  private TemplateAddressBinding(@NonNull LinearLayout rootView, @NonNull Button btnAction,
      @NonNull Button btnValidate, @NonNull LinearLayout layoutContent, @NonNull TextView lblHelp,
      @NonNull TextView lblLabel, @NonNull TextView lblLocation, @NonNull EditText tbxCity,
      @NonNull EditText tbxPostalCode, @NonNull EditText tbxState, @NonNull EditText tbxStreet1,
      @NonNull EditText tbxStreet2) {
    this.rootView = rootView;
    this.btnAction = btnAction;
    this.btnValidate = btnValidate;
    this.layoutContent = layoutContent;
    this.lblHelp = lblHelp;
    this.lblLabel = lblLabel;
    this.lblLocation = lblLocation;
    this.tbxCity = tbxCity;
    this.tbxPostalCode = tbxPostalCode;
    this.tbxState = tbxState;
    this.tbxStreet1 = tbxStreet1;
    this.tbxStreet2 = tbxStreet2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateAddressBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the root gets no layout params from a container, and the
    // caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TemplateAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. attachToRoot
    // stays false, and any attaching is done by the addView below.
    View root = inflater.inflate(R.layout.template_address, parent, false);
    // A true attachToParent needs a non-null parent. The root is added before bind runs, so if
    // bind throws, the root is already in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateAddressBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out of this labeled block with id still holding the id it was looking
    // for. Success returns from inside the block, so the code after it runs only on a miss.
    missingId: {
      id = R.id.btnAction;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btnValidate;
      Button btnValidate = ViewBindings.findChildViewById(rootView, id);
      if (btnValidate == null) {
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

      id = R.id.lblLocation;
      TextView lblLocation = ViewBindings.findChildViewById(rootView, id);
      if (lblLocation == null) {
        break missingId;
      }

      id = R.id.tbxCity;
      EditText tbxCity = ViewBindings.findChildViewById(rootView, id);
      if (tbxCity == null) {
        break missingId;
      }

      id = R.id.tbxPostalCode;
      EditText tbxPostalCode = ViewBindings.findChildViewById(rootView, id);
      if (tbxPostalCode == null) {
        break missingId;
      }

      id = R.id.tbxState;
      EditText tbxState = ViewBindings.findChildViewById(rootView, id);
      if (tbxState == null) {
        break missingId;
      }

      id = R.id.tbxStreet1;
      EditText tbxStreet1 = ViewBindings.findChildViewById(rootView, id);
      if (tbxStreet1 == null) {
        break missingId;
      }

      id = R.id.tbxStreet2;
      EditText tbxStreet2 = ViewBindings.findChildViewById(rootView, id);
      if (tbxStreet2 == null) {
        break missingId;
      }

      // The cast assumes the layout's top view is a LinearLayout; any other type throws
      // ClassCastException here.
      return new TemplateAddressBinding((LinearLayout) rootView, btnAction, btnValidate,
          layoutContent, lblHelp, lblLabel, lblLocation, tbxCity, tbxPostalCode, tbxState,
          tbxStreet1, tbxStreet2);
    }
    // For example, if only tbxState is absent, id still holds R.id.tbxState and the name resolved
    // here has the form package:id/tbxState.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
