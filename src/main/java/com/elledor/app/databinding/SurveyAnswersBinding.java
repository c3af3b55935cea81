/*
 * Binds the survey_answers layout, whose root is itself a ListView. bind performs no child
 * lookups, so lvw and getRoot() refer to the same object. Both inflate overloads inflate the
 * layout and delegate to bind.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.elledor.app.R;

public final class SurveyAnswersBinding implements ViewBinding {
  @NonNull
  private final ListView rootView;

  @NonNull
  public final ListView lvw;

  private SurveyAnswersBinding(@NonNull ListView rootView, @NonNull ListView lvw) {
    this.rootView = rootView;
    this.lvw = lvw;
  }

  @Override
  @NonNull
  public ListView getRoot() {
    return rootView;
  }

  @NonNull
  public static SurveyAnswersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SurveyAnswersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.survey_answers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SurveyAnswersBinding bind(@NonNull View rootView) {
    // This check replaces per-child lookups; a null view fails here with the message rootView
    // rather than at the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // lvw is the root view itself; a root that is not a ListView throws ClassCastException here.
    ListView lvw = (ListView) rootView;

    return new SurveyAnswersBinding((ListView) rootView, lvw);
  }
}
