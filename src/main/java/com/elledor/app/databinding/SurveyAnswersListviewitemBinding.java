/*
 * Binds the survey_answers_listviewitem layout: a LinearLayout root holding three ImageViews, a
 * nested LinearLayout and five TextViews. The inflate overloads build the tree from the layout and
 * pass it to bind. bind searches for the nine children one after another in a fixed order and
 * returns a binding holding all of them. If any child is absent, the search stops and an exception
 * names that child.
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

public final class SurveyAnswersListviewitemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final ImageView imgStar;

  @NonNull
  public final ImageView imgTimer;

  @NonNull
  public final LinearLayout layoutStatus;

  @NonNull
  public final TextView tbxContent;

  @NonNull
  public final TextView tbxCreatedOn;

  @NonNull
  public final TextView tbxDate;

  @NonNull
  public final TextView tbxDraft;

  @NonNull
  public final TextView tbxTitle;

  private SurveyAnswersListviewitemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgIcon, @NonNull ImageView imgStar, @NonNull ImageView imgTimer,
      @NonNull LinearLayout layoutStatus, @NonNull TextView tbxContent,
      @NonNull TextView tbxCreatedOn, @NonNull TextView tbxDate, @NonNull TextView tbxDraft,
      @NonNull TextView tbxTitle) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.imgStar = imgStar;
    this.imgTimer = imgTimer;
    this.layoutStatus = layoutStatus;
    this.tbxContent = tbxContent;
    this.tbxCreatedOn = tbxCreatedOn;
    this.tbxDate = tbxDate;
    this.tbxDraft = tbxDraft;
    this.tbxTitle = tbxTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SurveyAnswersListviewitemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with a null parent and no attachment, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SurveyAnswersListviewitemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed to false; attaching, when requested, is done by addView below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.survey_answers_listviewitem, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SurveyAnswersListviewitemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Nine lookups follow in this fixed order, each setting id first; if imgTimer and tbxDraft
      // are both missing, the block breaks at imgTimer with id set to R.id.imgTimer, and tbxDraft
      // is never searched.
      id = R.id.imgIcon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.imgStar;
      ImageView imgStar = ViewBindings.findChildViewById(rootView, id);
      if (imgStar == null) {
        break missingId;
      }

      id = R.id.imgTimer;
      ImageView imgTimer = ViewBindings.findChildViewById(rootView, id);
      if (imgTimer == null) {
        break missingId;
      }

      // layoutStatus is a child found by id, unlike a root alias, so its absence is reported like
      // any other view's.
      id = R.id.layoutStatus;
      LinearLayout layoutStatus = ViewBindings.findChildViewById(rootView, id);
      if (layoutStatus == null) {
        break missingId;
      }

      id = R.id.tbxContent;
      TextView tbxContent = ViewBindings.findChildViewById(rootView, id);
      if (tbxContent == null) {
        break missingId;
      }

      id = R.id.tbxCreatedOn;
      TextView tbxCreatedOn = ViewBindings.findChildViewById(rootView, id);
      if (tbxCreatedOn == null) {
        break missingId;
      }

      id = R.id.tbxDate;
      TextView tbxDate = ViewBindings.findChildViewById(rootView, id);
      if (tbxDate == null) {
        break missingId;
      }

      id = R.id.tbxDraft;
      TextView tbxDraft = ViewBindings.findChildViewById(rootView, id);
      if (tbxDraft == null) {
        break missingId;
      }

      id = R.id.tbxTitle;
      TextView tbxTitle = ViewBindings.findChildViewById(rootView, id);
      if (tbxTitle == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; the root cast throws ClassCastException if
      // the layout's root is not a LinearLayout.
      return new SurveyAnswersListviewitemBinding((LinearLayout) rootView, imgIcon, imgStar,
          imgTimer, layoutStatus, tbxContent, tbxCreatedOn, tbxDate, tbxDraft, tbxTitle);
    }
    // The message carries the resource name of the single id that failed, not a list of every
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
