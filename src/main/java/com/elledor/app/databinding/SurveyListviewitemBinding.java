/*
 * Binds the survey_listviewitem layout: a LinearLayout root holding an ImageView and four
 * TextViews. The root is also exposed as rowLayout. inflate builds the tree and passes it to bind,
 * which searches the children in a fixed order and returns a binding once every one is found.
 * Otherwise it throws an exception whose message names the first child that was not found.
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

public final class SurveyListviewitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgPriority;

  @NonNull
  public final LinearLayout rowLayout;

  @NonNull
  public final TextView tbxContent;

  @NonNull
  public final TextView tbxIcon;

  @NonNull
  public final TextView tbxQtty;

  @NonNull
  public final TextView tbxTitle;

  private SurveyListviewitemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgPriority, @NonNull LinearLayout rowLayout,
      @NonNull TextView tbxContent, @NonNull TextView tbxIcon, @NonNull TextView tbxQtty,
      @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.imgPriority = imgPriority;
    this.rowLayout = rowLayout;
    this.tbxContent = tbxContent;
    this.tbxIcon = tbxIcon;
    this.tbxQtty = tbxQtty;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SurveyListviewitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SurveyListviewitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation does not attach; when attachToParent is true the root is added through addView
    // afterwards, so a null parent is only allowed when attachToParent is false.
    View root = inflater.inflate(R.layout.survey_listviewitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SurveyListviewitemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The search order is imgPriority, tbxContent, tbxIcon, tbxQtty, tbxTitle; with tbxIcon and
      // tbxTitle both missing, only tbxIcon is reported.
      id = R.id.imgPriority;
      ImageView imgPriority = ViewBindings.findChildViewById(rootView, id);
      if (imgPriority == null) {
        break missingId;
      }

      // rowLayout is the root itself, so it needs no lookup; this cast runs before the text views
      // are searched and throws ClassCastException for a non-LinearLayout root.
      LinearLayout rowLayout = (LinearLayout) rootView;

      id = R.id.tbxContent;
      TextView tbxContent = ViewBindings.findChildViewById(rootView, id);
      if (tbxContent == null) {
        break missingId;
      }

      id = R.id.tbxIcon;
      TextView tbxIcon = ViewBindings.findChildViewById(rootView, id);
      if (tbxIcon == null) {
        break missingId;
      }

      id = R.id.tbxQtty;
      TextView tbxQtty = ViewBindings.findChildViewById(rootView, id);
      if (tbxQtty == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      // rowLayout and rootView refer to the same LinearLayout.
      return new SurveyListviewitemBinding((LinearLayout) rootView, imgPriority, rowLayout,
          tbxContent, tbxIcon, tbxQtty, tbxTitle);
    }
    // id still holds the identifier of the failed lookup, which getResourceName turns into the
    // message text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
