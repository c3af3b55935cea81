/*
 * View binding for the share layout. inflate inflates the layout and hands its root to bind, which
 * looks up five required child views by ID and keeps them in final fields, with the root returned
 * by getRoot. bind stops at the first ID it cannot find and throws, so a binding exists only when
 * every view is present.
 */
package com.google.zxing.client.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.zxing.client.android.R;

public final class ShareBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button shareAppButton;

  @NonNull
  public final Button shareBookmarkButton;

  @NonNull
  public final Button shareClipboardButton;

  @NonNull
  public final Button shareContactButton;

  @NonNull
  public final EditText shareTextView;

  private ShareBinding(@NonNull View rootView, @NonNull Button shareAppButton,
      @NonNull Button shareBookmarkButton, @NonNull Button shareClipboardButton,
      @NonNull Button shareContactButton, @NonNull EditText shareTextView) {
    this.rootView = rootView;
    this.shareAppButton = shareAppButton;
    this.shareBookmarkButton = shareBookmarkButton;
    this.shareClipboardButton = shareClipboardButton;
    this.shareContactButton = shareContactButton;
    this.shareTextView = shareTextView;
  }

  @NonNull
  @Override
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach set to false and then adds the root itself when asked. The parent
    // supplies layout parameters and must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.share, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block with id still holding the ID that was
    // not found, which is then used to build the error message.
    missingId: {
      id = R.id.share_app_button;
      Button shareAppButton = ViewBindings.findChildViewById(rootView, id);
      if (shareAppButton == null) {
        break missingId;
      }

      id = R.id.share_bookmark_button;
      Button shareBookmarkButton = ViewBindings.findChildViewById(rootView, id);
      if (shareBookmarkButton == null) {
        break missingId;
      }

      id = R.id.share_clipboard_button;
      Button shareClipboardButton = ViewBindings.findChildViewById(rootView, id);
      if (shareClipboardButton == null) {
        break missingId;
      }

      id = R.id.share_contact_button;
      Button shareContactButton = ViewBindings.findChildViewById(rootView, id);
      if (shareContactButton == null) {
        break missingId;
      }

      id = R.id.share_text_view;
      EditText shareTextView = ViewBindings.findChildViewById(rootView, id);
      if (shareTextView == null) {
        break missingId;
      }

      return new ShareBinding((View) rootView, shareAppButton, shareBookmarkButton,
          shareClipboardButton, shareContactButton, shareTextView);
    }
    // Converts the numeric ID into its resource name, so the NullPointerException names the view
    // that is missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
