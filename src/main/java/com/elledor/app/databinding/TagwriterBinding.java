/*
 * Binds the tagwriter layout, a LinearLayout root holding one EditText, to a typed field. The
 * inflate overloads inflate the layout and pass it to bind, which finds the EditText by ID and
 * throws if it is absent.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class TagwriterBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText tbxTagContent;

  private TagwriterBinding(@NonNull LinearLayout rootView, @NonNull EditText tbxTagContent) {
    this.rootView = rootView;
    this.tbxTagContent = tbxTagContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagwriterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent true the parent must be non-null, since the inflated root is added to it
   * explicitly.
   */
  @NonNull
  public static TagwriterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tagwriter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagwriterBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only required child, so when the error path below runs, id can only name
      // tbxTagContent.
      id = R.id.tbxTagContent;
      EditText tbxTagContent = ViewBindings.findChildViewById(rootView, id);
      if (tbxTagContent == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root throws
      // ClassCastException once the EditText has been found.
      return new TagwriterBinding((LinearLayout) rootView, tbxTagContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
