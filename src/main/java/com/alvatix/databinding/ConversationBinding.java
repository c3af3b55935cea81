/*
 * Wraps the conversation layout, whose LinearLayout root holds a fields container, a message
 * EditText and a send ImageButton. inflate creates the tree and delegates to bind, which finds the
 * three children by id and builds the immutable binding. A missing child aborts with an exception
 * rather than yielding a partially filled object.
 */
package com.alvatix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvatix.R;

public final class ConversationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout fieldsLayout;

  @NonNull
  public final ImageButton imgSend;

  @NonNull
  public final EditText tbxMessage;

  private ConversationBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout fieldsLayout,
      @NonNull ImageButton imgSend, @NonNull EditText tbxMessage) {
    this.rootView = rootView;
    this.fieldsLayout = fieldsLayout;
    this.imgSend = imgSend;
    this.tbxMessage = tbxMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConversationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConversationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent here with attachToRoot false lets the inflater size the root from the
    // parent's layout parameters while still returning the layout's own LinearLayout for bind.
    View root = inflater.inflate(R.layout.conversation, parent, false);
    // A true attachToParent requires a non-null parent, which receives the root only after
    // inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConversationBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.fieldsLayout;
      LinearLayout fieldsLayout = ViewBindings.findChildViewById(rootView, id);
      if (fieldsLayout == null) {
        break missingId;
      }

      id = R.id.imgSend;
      ImageButton imgSend = ViewBindings.findChildViewById(rootView, id);
      if (imgSend == null) {
        break missingId;
      }

      id = R.id.tbxMessage;
      // The lookup's generic result is assigned to EditText, so a view with this id of another
      // class fails with ClassCastException here rather than the NullPointerException below.
      EditText tbxMessage = ViewBindings.findChildViewById(rootView, id);
      if (tbxMessage == null) {
        break missingId;
      }

      return new ConversationBinding((LinearLayout) rootView, fieldsLayout, imgSend, tbxMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
