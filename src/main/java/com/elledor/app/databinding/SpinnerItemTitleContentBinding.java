/*
 * Binds the spinner_item_title_content layout, a LinearLayout root holding two ImageViews and two
 * TextViews. inflate builds the tree and passes it to bind. bind checks the four children in a
 * fixed order and treats the root itself as rowLayout. A successful bind therefore exposes the
 * root twice, once through getRoot() and once through rowLayout. The first child that cannot be
 * found ends the lookup, and an exception naming it is thrown.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class SpinnerItemTitleContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgPriority;

  @NonNull
  public final ImageView imgStar;

  @NonNull
  public final LinearLayout rowLayout;

  @NonNull
  public final TextView tbxContent;

  @NonNull
  public final TextView tbxTitle;

  private SpinnerItemTitleContentBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgPriority, @NonNull ImageView imgStar, @NonNull LinearLayout rowLayout,
      @NonNull TextView tbxContent, @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.imgPriority = imgPriority;
    this.imgStar = imgStar;
    this.rowLayout = rowLayout;
    this.tbxContent = tbxContent;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemTitleContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemTitleContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only supplies layout params here; attachment happens through addView,
    // and a true attachToParent with a null parent fails there.
    View root = inflater.inflate(R.layout.spinner_item_title_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemTitleContentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The order is imgPriority, imgStar, tbxContent, tbxTitle; the first one missing is the one
      // reported, and the later ones are not searched.
      id = R.id.imgPriority;
      ImageView imgPriority = ViewBindings.findChildViewById(rootView, id);
      if (imgPriority == null) {
        break missingId;
      }

      id = R.id.imgStar;
      ImageView imgStar = ViewBindings.findChildViewById(rootView, id);
      if (imgStar == null) {
        break missingId;
      }

      // rowLayout is the root itself rather than a looked-up child, so it has no id check; this
      // cast throws ClassCastException before tbxContent is searched if the root is another type.
      LinearLayout rowLayout = (LinearLayout) rootView;

      id = R.id.tbxContent;
      TextView tbxContent = ViewBindings.findChildViewById(rootView, id);
      if (tbxContent == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      // rowLayout and rootView are the same object, so changes made through either affect the same
      // view.
      return new SpinnerItemTitleContentBinding((LinearLayout) rootView, imgPriority, imgStar,
          rowLayout, tbxContent, tbxTitle);
    }
    // id holds the last id assigned before the break, e.g. tbxContent if both images were found
    // but the content text was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
