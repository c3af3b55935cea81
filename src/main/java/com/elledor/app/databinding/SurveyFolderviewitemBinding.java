/*
 * Binds the survey_folderviewitem layout: a LinearLayout root with an ImageView and two TextViews.
 * bind looks the three children up in order and treats the root itself as rowLayout, so rowLayout
 * and getRoot() return the same view. Both inflate overloads build the tree and delegate to bind.
 * A missing child stops the binding with an exception naming it.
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

public final class SurveyFolderviewitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgFolder;

  @NonNull
  public final LinearLayout rowLayout;

  @NonNull
  public final TextView tbxContent;

  @NonNull
  public final TextView tbxTitle;

  private SurveyFolderviewitemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgFolder, @NonNull LinearLayout rowLayout,
      @NonNull TextView tbxContent, @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.imgFolder = imgFolder;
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
  public static SurveyFolderviewitemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SurveyFolderviewitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params during inflation; attachment is done separately
    // and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.survey_folderviewitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SurveyFolderviewitemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each search, so if imgFolder is absent the exception names imgFolder and
      // no later view is checked.
      id = R.id.imgFolder;
      ImageView imgFolder = ViewBindings.findChildViewById(rootView, id);
      if (imgFolder == null) {
        break missingId;
      }

      // rowLayout is the root cast directly, with no id lookup; a non-LinearLayout root throws
      // ClassCastException here, before the text views are searched.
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

      // The root is passed in twice, as rootView and as rowLayout, so both fields hold the same
      // object.
      return new SurveyFolderviewitemBinding((LinearLayout) rootView, imgFolder, rowLayout,
          tbxContent, tbxTitle);
    }
    // id identifies the view that broke out of the block, e.g. tbxTitle when only the title text
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
