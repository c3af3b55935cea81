/*
 * Exposes the views of the custom_notification layout: a RelativeLayout root containing an image,
 * title and body texts, dismiss and snooze buttons, and a nested RelativeLayout. Either inflate
 * overload creates the tree and passes it to bind. bind resolves six children by id in a fixed
 * order and only then builds the instance. Once built, every field refers to a view found in that
 * one tree, and getRoot yields the top view to attach or display.
 */
package com.alvatix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvatix.R;

public final class CustomNotificationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnDismissNotification;

  @NonNull
  public final Button btnSnoozeNotification;

  @NonNull
  public final ImageView imgNotification;

  @NonNull
  public final RelativeLayout relativeLayout1;

  @NonNull
  public final TextView tvTextNotification;

  @NonNull
  public final TextView tvTitleNotification;

  private CustomNotificationBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnDismissNotification, @NonNull Button btnSnoozeNotification,
      @NonNull ImageView imgNotification, @NonNull RelativeLayout relativeLayout1,
      @NonNull TextView tvTextNotification, @NonNull TextView tvTitleNotification) {
    this.rootView = rootView;
    this.btnDismissNotification = btnDismissNotification;
    this.btnSnoozeNotification = btnSnoozeNotification;
    this.imgNotification = imgNotification;
    this.relativeLayout1 = relativeLayout1;
    this.tvTextNotification = tvTextNotification;
    this.tvTitleNotification = tvTitleNotification;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.custom_notification, parent, false);
    // attachToParent true requires a non-null parent; the root is added after inflation so bind
    // receives the layout root, not the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomNotificationBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Six lookups run in the order below. If, say, the first three succeed and relativeLayout1
      // is missing, the break leaves id equal to R.id.relativeLayout1, and getResourceName turns
      // it into the full name used in the message.
      id = R.id.btnDismissNotification;
      Button btnDismissNotification = ViewBindings.findChildViewById(rootView, id);
      if (btnDismissNotification == null) {
        break missingId;
      }

      id = R.id.btnSnoozeNotification;
      Button btnSnoozeNotification = ViewBindings.findChildViewById(rootView, id);
      if (btnSnoozeNotification == null) {
        break missingId;
      }

      id = R.id.imgNotification;
      ImageView imgNotification = ViewBindings.findChildViewById(rootView, id);
      if (imgNotification == null) {
        break missingId;
      }

      // Unlike the dialog bindings' dialogLayoutRoot, this RelativeLayout is fetched by id lookup
      // rather than by casting the root.
      id = R.id.relativeLayout1;
      RelativeLayout relativeLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout1 == null) {
        break missingId;
      }

      id = R.id.tvTextNotification;
      TextView tvTextNotification = ViewBindings.findChildViewById(rootView, id);
      if (tvTextNotification == null) {
        break missingId;
      }

      id = R.id.tvTitleNotification;
      TextView tvTitleNotification = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleNotification == null) {
        break missingId;
      }

      return new CustomNotificationBinding((RelativeLayout) rootView, btnDismissNotification,
          btnSnoozeNotification, imgNotification, relativeLayout1, tvTextNotification,
          tvTitleNotification);
    }
    // getResourceName throws Resources.NotFoundException if id has no name, which would replace
    // the NullPointerException thrown below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
