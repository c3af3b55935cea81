/*
 * Binds the tagholders_viewtag layout, a ScrollView root with LinearLayout sections, an ImageView,
 * TextView labels and a ListView, to typed fields. inflate produces the tree and delegates to
 * bind, which looks up each required child by ID in turn. The holder is constructed only when all
 * of them are present. The root doubles as scrollView1, so that field and getRoot return the same
 * ScrollView.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TagholdersViewtagBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout actionsLayout;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final TextView lblName;

  @NonNull
  public final TextView lblName1;

  @NonNull
  public final TextView lblSubtitle;

  @NonNull
  public final ListView lstActions;

  /**
   * Set to rootView in bind rather than found by ID.
   */
  @NonNull
  public final ScrollView scrollView1;

  @NonNull
  public final LinearLayout staticLayout;

  private TagholdersViewtagBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout actionsLayout, @NonNull LinearLayout contentLayout,
      @NonNull ImageView imgIcon, @NonNull TextView lblName, @NonNull TextView lblName1,
      @NonNull TextView lblSubtitle, @NonNull ListView lstActions, @NonNull ScrollView scrollView1,
      @NonNull LinearLayout staticLayout) {
    this.rootView = rootView;
    this.actionsLayout = actionsLayout;
    this.contentLayout = contentLayout;
    this.imgIcon = imgIcon;
    this.lblName = lblName;
    this.lblName1 = lblName1;
    this.lblSubtitle = lblSubtitle;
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
  public static TagholdersViewtagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent for layout params, then attaches with addView only on request; a null
   * parent with attachToParent true throws there.
   */
  @NonNull
  public static TagholdersViewtagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tagholders_viewtag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagholdersViewtagBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup; after a break it identifies the first child that was not
    // found, which the code after the block reports.
    int id;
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

      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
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

      id = R.id.lstActions;
      ListView lstActions = ViewBindings.findChildViewById(rootView, id);
      if (lstActions == null) {
        break missingId;
      }

      // No lookup happens here, so id still refers to lstActions until staticLayout is looked up
      // next; the cast throws ClassCastException if the root is not a ScrollView.
      ScrollView scrollView1 = (ScrollView) rootView;

      id = R.id.staticLayout;
      LinearLayout staticLayout = ViewBindings.findChildViewById(rootView, id);
      if (staticLayout == null) {
        break missingId;
      }

      return new TagholdersViewtagBinding((ScrollView) rootView, actionsLayout, contentLayout,
          imgIcon, lblName, lblName1, lblSubtitle, lstActions, scrollView1, staticLayout);
    }
    // If imgIcon were absent, for instance, the lookups for actionsLayout and contentLayout pass,
    // id is R.id.imgIcon at the break, and its resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
