/*
 * Holds typed references to the views of the tagholders_edit layout, a ScrollView root holding two
 * EditText fields, several TextView labels and LinearLayout sections. Callers either inflate the
 * layout through one of the inflate overloads or pass an already inflated tree to bind. Both paths
 * end in bind, which looks up every required child by ID and only then builds the holder. The
 * fields are final and set once in the private constructor, so a binding keeps pointing at the
 * tree it was built from.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TagholdersEditBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed only through getRoot, which returns it
   * typed as a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView lblDescription;

  @NonNull
  public final TextView lblName;

  @NonNull
  public final TextView lblSubtitle;

  @NonNull
  public final TextView lblTagAssigned;

  @NonNull
  public final TextView lblTagPending;

  @NonNull
  public final LinearLayout staticLayout;

  @NonNull
  public final LinearLayout step0;

  @NonNull
  public final EditText tbxDescription;

  @NonNull
  public final EditText tbxName;

  /**
   * Private so that instances come only from bind, after every view has been found non-null.
   */
  private TagholdersEditBinding(@NonNull ScrollView rootView, @NonNull LinearLayout contentLayout,
      @NonNull TextView lblDescription, @NonNull TextView lblName, @NonNull TextView lblSubtitle,
      @NonNull TextView lblTagAssigned, @NonNull TextView lblTagPending,
      @NonNull LinearLayout staticLayout, @NonNull LinearLayout step0,
      @NonNull EditText tbxDescription, @NonNull EditText tbxName) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.lblDescription = lblDescription;
    this.lblName = lblName;
    this.lblSubtitle = lblSubtitle;
    this.lblTagAssigned = lblTagAssigned;
    this.lblTagPending = lblTagPending;
    this.staticLayout = staticLayout;
    this.step0 = step0;
    this.tbxDescription = tbxDescription;
    this.tbxName = tbxName;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TagholdersEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false so the parent only supplies layout params, then adds the
   * view itself when asked; passing true with a null parent fails at addView.
   */
  @NonNull
  public static TagholdersEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tagholders_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagholdersEditBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up; when a lookup fails, the break leaves it at that ID,
    // and the error message below then names it.
    int id;
    missingId: {
      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.lblDescription;
      TextView lblDescription = ViewBindings.findChildViewById(rootView, id);
      if (lblDescription == null) {
        break missingId;
      }

      id = R.id.lblName;
      TextView lblName = ViewBindings.findChildViewById(rootView, id);
      if (lblName == null) {
        break missingId;
      }

      id = R.id.lblSubtitle;
      TextView lblSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (lblSubtitle == null) {
        break missingId;
      }

      id = R.id.lblTagAssigned;
      TextView lblTagAssigned = ViewBindings.findChildViewById(rootView, id);
      if (lblTagAssigned == null) {
        break missingId;
      }

      id = R.id.lblTagPending;
      TextView lblTagPending = ViewBindings.findChildViewById(rootView, id);
      if (lblTagPending == null) {
        break missingId;
      }

      id = R.id.staticLayout;
      LinearLayout staticLayout = ViewBindings.findChildViewById(rootView, id);
      if (staticLayout == null) {
        break missingId;
      }

      id = R.id.step0;
      LinearLayout step0 = ViewBindings.findChildViewById(rootView, id);
      if (step0 == null) {
        break missingId;
      }

      id = R.id.tbxDescription;
      EditText tbxDescription = ViewBindings.findChildViewById(rootView, id);
      if (tbxDescription == null) {
        break missingId;
      }

      id = R.id.tbxName;
      EditText tbxName = ViewBindings.findChildViewById(rootView, id);
      if (tbxName == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ScrollView; any other root type throws
      // ClassCastException here, after all children have been found.
      return new TagholdersEditBinding((ScrollView) rootView, contentLayout, lblDescription,
          lblName, lblSubtitle, lblTagAssigned, lblTagPending, staticLayout, step0, tbxDescription,
          tbxName);
    }
    // Lookups run in field order, contentLayout first and tbxName last, so if several views are
    // missing only the first is reported, by its full resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
