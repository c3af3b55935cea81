/*
 * Binds dialog_msg_item, whose whole layout is one TextView, so the binding's root and its
 * tvwSpinnerItem field are the same view. bind performs no child lookups and no id-based error
 * reporting. It only rejects a null view and casts what it is given.
 */
package com.alvatix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alvatix.R;

public final class DialogMsgItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView tvwSpinnerItem;

  private DialogMsgItemBinding(@NonNull TextView rootView, @NonNull TextView tvwSpinnerItem) {
    this.rootView = rootView;
    this.tvwSpinnerItem = tvwSpinnerItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMsgItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMsgItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_msg_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMsgItemBinding bind(@NonNull View rootView) {
    // A null rootView throws here with the message rootView; the only other failure is the cast
    // below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any View that is not a TextView throws ClassCastException here.
    TextView tvwSpinnerItem = (TextView) rootView;

    return new DialogMsgItemBinding((TextView) rootView, tvwSpinnerItem);
  }
}
