/*
 * Binds the tagholders_view layout, a ScrollView root containing LinearLayout sections, a ListView
 * and several TextView labels, to typed fields. The inflate overloads inflate the layout and hand
 * the root to bind. bind resolves the children by ID one after another and constructs the holder
 * only if every lookup succeeds. scrollView1 is not a separate child but the root itself, so it
 * and getRoot refer to the same ScrollView. A missing child stops binding with a
 * NullPointerException that names it.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TagholdersViewBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView lblDescription;

  @NonNull
  public final TextView lblDescription1;

  @NonNull
  public final TextView lblName;

  @NonNull
  public final TextView lblName1;

  @NonNull
  public final TextView lblSubtitle;

  @NonNull
  public final TextView lblTagAssigned;

  @NonNull
  public final TextView lblTagPending;

  @NonNull
  public final ListView lstActions;

  /**
   * Set in bind to the root ScrollView; no child with its own ID is looked up for it.
   */
  @NonNull
  public final ScrollView scrollView1;

  @NonNull
  public final LinearLayout staticLayout;

  /**
   * Private so that the only way to obtain a binding is through bind, which checks every argument
   * for null first.
   */
  private TagholdersViewBinding(@NonNull ScrollView rootView, @NonNull LinearLayout actionsLayout,
      @NonNull LinearLayout contentLayout, @NonNull TextView lblDescription,
      @NonNull TextView lblDescription1, @NonNull TextView lblName, @NonNull TextView lblName1,
      @NonNull TextView lblSubtitle, @NonNull TextView lblTagAssigned,
      @NonNull TextView lblTagPending, @NonNull ListView lstActions,
      @NonNull ScrollView scrollView1, @NonNull LinearLayout staticLayout) {
    this.rootView = rootView;
    this.actionsLayout = actionsLayout;
    this.contentLayout = contentLayout;
    this.lblDescription = lblDescription;
    this.lblDescription1 = lblDescription1;
    this.lblName = lblName;
    this.lblName1 = lblName1;
    this.lblSubtitle = lblSubtitle;
    this.lblTagAssigned = lblTagAssigned;
    this.lblTagPending = lblTagPending;
    this.lstActions = lstActions;
    this.scrollView1 = scrollView1;
    this.staticLayout = staticLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static TagholdersViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; otherwise addView on it throws.
   */
  @NonNull
  public static TagholdersViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tagholders_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagholdersViewBinding bind(@NonNull View rootView) {
    int id;
    // Breaking out of this labeled block skips the constructor and falls through to the error
    // path, with id holding the ID that was not found; the lookups run in field order,
    // actionsLayout first and staticLayout last.
    missingId: {
      id = R.id.actionsLayout;
      LinearLayout actionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionsLayout == null) {
        break missingId;
      }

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

      id = R.id.lblDescription1;
      TextView lblDescription1 = ViewBindings.findChildViewById(rootView, id);
      if (lblDescription1 == null) {
        break missingId;
      }

      id = R.id.lblName;
      TextView lblName = ViewBindings.findChildViewById(rootView, id);
      if (lblName == null) {
        break missingId;
      }

      id = R.id.lblName1;
      TextView lblName1 = ViewBindings.findChildViewById(rootView, id);
      if (lblName1 == null) {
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

      id = R.id.lstActions;
      ListView lstActions = ViewBindings.findChildViewById(rootView, id);
      if (lstActions == null) {
        break missingId;
      }

      // The root is reused here with no lookup and no change to id, so if the staticLayout lookup
      // then fails, the message names staticLayout, not lstActions; this cast throws
      // ClassCastException for a root that is not a ScrollView.
      ScrollView scrollView1 = (ScrollView) rootView;

      id = R.id.staticLayout;
      LinearLayout staticLayout = ViewBindings.findChildViewById(rootView, id);
      if (staticLayout == null) {
        break missingId;
      }

      // rootView is cast a second time; this cast cannot fail, because the one above already threw
      // for a root that is not a ScrollView.
      return new TagholdersViewBinding((ScrollView) rootView, actionsLayout, contentLayout,
          lblDescription, lblDescription1, lblName, lblName1, lblSubtitle, lblTagAssigned,
          lblTagPending, lstActions, scrollView1, staticLayout);
    }
    // For example, a layout that lacks lblName1 but holds the earlier views leaves id at
    // R.id.lblName1, and the exception message ends with that entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
