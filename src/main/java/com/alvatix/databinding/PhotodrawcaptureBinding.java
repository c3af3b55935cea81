/*
 * Gives typed access to a drawing screen's views: a drawing-pad container, a toolbar, seven
 * buttons and the LinearLayout root. inflate loads the layout, optionally adds it to a parent, and
 * passes the root to bind. bind finds each of the nine children by id in a fixed order and returns
 * a holder with all of them, or throws on the first one that is absent. All fields are final and
 * set once in the private constructor, so a binding never changes which views it refers to.
 */
package com.alvatix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alvatix.R;

public final class PhotodrawcaptureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout activityDrawingPad;

  @NonNull
  public final Button btnClear;

  @NonNull
  public final Button btnColor;

  @NonNull
  public final Button btnLeft;

  @NonNull
  public final Button btnPicture;

  @NonNull
  public final Button btnRight;

  @NonNull
  public final Button btnThickness;

  @NonNull
  public final Button btnUndo;

  @NonNull
  public final LinearLayout toolbar;

  /**
   * Private, so bind, which has checked every child for null, is the only way to get an instance.
   */
  private PhotodrawcaptureBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout activityDrawingPad, @NonNull Button btnClear,
      @NonNull Button btnColor, @NonNull Button btnLeft, @NonNull Button btnPicture,
      @NonNull Button btnRight, @NonNull Button btnThickness, @NonNull Button btnUndo,
      @NonNull LinearLayout toolbar) {
    this.rootView = rootView;
    this.activityDrawingPad = activityDrawingPad;
    this.btnClear = btnClear;
    this.btnColor = btnColor;
    this.btnLeft = btnLeft;
    this.btnPicture = btnPicture;
    this.btnRight = btnRight;
    this.btnThickness = btnThickness;
    this.btnUndo = btnUndo;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotodrawcaptureBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the returned root has no container yet, and the caller must
    // add it wherever it belongs.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotodrawcaptureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. Adding the view happens separately, and
    // that step needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.photodrawcapture, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotodrawcaptureBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in declaration order and stop at the first null. If btnColor and btnLeft are
    // both absent, the block is left with id at R.id.btnColor, so only that name appears in the
    // exception.
    missingId: {
      id = R.id.activity_drawing_pad;
      LinearLayout activityDrawingPad = ViewBindings.findChildViewById(rootView, id);
      if (activityDrawingPad == null) {
        break missingId;
      }

      id = R.id.btnClear;
      Button btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnColor;
      Button btnColor = ViewBindings.findChildViewById(rootView, id);
      if (btnColor == null) {
        break missingId;
      }

      id = R.id.btnLeft;
      Button btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btnPicture;
      Button btnPicture = ViewBindings.findChildViewById(rootView, id);
      if (btnPicture == null) {
        break missingId;
      }

      id = R.id.btnRight;
      Button btnRight = ViewBindings.findChildViewById(rootView, id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.btnThickness;
      Button btnThickness = ViewBindings.findChildViewById(rootView, id);
      if (btnThickness == null) {
        break missingId;
      }

      id = R.id.btnUndo;
      Button btnUndo = ViewBindings.findChildViewById(rootView, id);
      if (btnUndo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast without a null check, unlike the children. A root that is not a
      // LinearLayout fails here with a ClassCastException instead of taking the missing-view path.
      return new PhotodrawcaptureBinding((LinearLayout) rootView, activityDrawingPad, btnClear,
          btnColor, btnLeft, btnPicture, btnRight, btnThickness, btnUndo, toolbar);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
