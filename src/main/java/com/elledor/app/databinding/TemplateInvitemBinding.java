/*
 * Binds the template_invitem layout, a LinearLayout root with nine text views, to final fields:
 * four labels lblDelivered, lblNew, lblReturned and lblSold, the matching tbxDelivered, tbxNew,
 * tbxReturned and tbxSold, and tbxTitle. All nine fields are typed TextView, so an EditText with
 * one of these ids would also bind. inflate builds the tree and hands it to bind, which searches
 * for each child in turn and throws on the first absent one, so a returned binding holds no null
 * view.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TemplateInvitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView lblDelivered;

  @NonNull
  public final TextView lblNew;

  @NonNull
  public final TextView lblReturned;

  @NonNull
  public final TextView lblSold;

  @NonNull
  public final TextView tbxDelivered;

  @NonNull
  public final TextView tbxNew;

  @NonNull
  public final TextView tbxReturned;

  @NonNull
  public final TextView tbxSold;

  @NonNull
  public final TextView tbxTitle;

  /**
   * Nine same-typed parameters mean a swapped argument would compile silently; bind passes them in
   * field order.
   */
  private TemplateInvitemBinding(@NonNull LinearLayout rootView, @NonNull TextView lblDelivered,
      @NonNull TextView lblNew, @NonNull TextView lblReturned, @NonNull TextView lblSold,
      @NonNull TextView tbxDelivered, @NonNull TextView tbxNew, @NonNull TextView tbxReturned,
      @NonNull TextView tbxSold, @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.lblDelivered = lblDelivered;
    this.lblNew = lblNew;
    this.lblReturned = lblReturned;
    this.lblSold = lblSold;
    this.tbxDelivered = tbxDelivered;
    this.tbxNew = tbxNew;
    this.tbxReturned = tbxReturned;
    this.tbxSold = tbxSold;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateInvitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * addView runs before bind, so if bind then throws on a missing child, the root has already been
   * added to parent.
   */
  @NonNull
  public static TemplateInvitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.template_invitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TemplateInvitemBinding bind(@NonNull View rootView) {
    // On a missing child view, id holds the id that was not found.
    int id;
    // Labels are checked before their values, lblDelivered through lblSold, then tbxDelivered
    // through tbxSold, with tbxTitle last; a layout lacking both lblSold and tbxTitle reports
    // lblSold.
    missingId: {
      id = R.id.lblDelivered;
      TextView lblDelivered = ViewBindings.findChildViewById(rootView, id);
      if (lblDelivered == null) {
        break missingId;
      }

      id = R.id.lblNew;
      TextView lblNew = ViewBindings.findChildViewById(rootView, id);
      if (lblNew == null) {
        break missingId;
      }

      id = R.id.lblReturned;
      TextView lblReturned = ViewBindings.findChildViewById(rootView, id);
      if (lblReturned == null) {
        break missingId;
      }

      id = R.id.lblSold;
      TextView lblSold = ViewBindings.findChildViewById(rootView, id);
      if (lblSold == null) {
        break missingId;
      }

      id = R.id.tbxDelivered;
      TextView tbxDelivered = ViewBindings.findChildViewById(rootView, id);
      if (tbxDelivered == null) {
        break missingId;
      }

      id = R.id.tbxNew;
      TextView tbxNew = ViewBindings.findChildViewById(rootView, id);
      if (tbxNew == null) {
        break missingId;
      }

      id = R.id.tbxReturned;
      TextView tbxReturned = ViewBindings.findChildViewById(rootView, id);
      if (tbxReturned == null) {
        break missingId;
      }

      id = R.id.tbxSold;
      TextView tbxSold = ViewBindings.findChildViewById(rootView, id);
      if (tbxSold == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      // Arguments go in constructor order: the four labels, the four value views, then the title.
      return new TemplateInvitemBinding((LinearLayout) rootView, lblDelivered, lblNew, lblReturned,
          lblSold, tbxDelivered, tbxNew, tbxReturned, tbxSold, tbxTitle);
    }
    // Only the first missing child in the lookup order is named, not a list of all missing ones.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
