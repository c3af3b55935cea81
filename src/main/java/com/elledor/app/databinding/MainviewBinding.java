/*
 * Binds the mainview layout, whose root is a DrawerLayout. bind collects sixteen required
 * descendants (three buttons, three image buttons, five linear layouts, three labels, a
 * FrameLayout and a NavigationView) and also exposes the root itself twice, as rootView and as
 * drawerLayout. inflate builds the hierarchy from the layout and hands its root to bind, so both
 * entry points produce the same result. Lookups run in a fixed order, and the first id that cannot
 * be found ends bind with a NullPointerException naming it; a root that is not a DrawerLayout
 * fails the casts instead. All fields are final and set once in the private constructor.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.elledor.app.R;

public final class MainviewBinding implements ViewBinding {
  /**
   * Same object as drawerLayout; getRoot returns it typed as DrawerLayout.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final Button btnFunnyImg;

  @NonNull
  public final Button btnPermissionsGps;

  @NonNull
  public final Button btnStartGPS;

  /**
   * Found by the id content_frame, whose spelling differs from this field's name, so searches of
   * the layout must use content_frame.
   */
  @NonNull
  public final FrameLayout contentFrame;

  /**
   * Not a child view: bind assigns the root view here, so no id check applies to it.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageButton imgRfid;

  @NonNull
  public final ImageButton imgScan;

  @NonNull
  public final ImageButton imgStatus;

  @NonNull
  public final LinearLayout layoutFunny;

  @NonNull
  public final LinearLayout layoutGpsOff;

  @NonNull
  public final LinearLayout layoutPendigBinaries;

  @NonNull
  public final LinearLayout layoutPermissionsGps;

  @NonNull
  public final LinearLayout layoutToolbar;

  @NonNull
  public final TextView lblBinariyPending;

  @NonNull
  public final TextView lblConnection;

  @NonNull
  public final TextView lblInvalidTime;

  @NonNull
  public final NavigationView navigationMenu;

  private MainviewBinding(@NonNull DrawerLayout rootView, @NonNull Button btnFunnyImg,
      @NonNull Button btnPermissionsGps, @NonNull Button btnStartGPS,
      @NonNull FrameLayout contentFrame, @NonNull DrawerLayout drawerLayout,
      @NonNull ImageButton imgRfid, @NonNull ImageButton imgScan, @NonNull ImageButton imgStatus,
      @NonNull LinearLayout layoutFunny, @NonNull LinearLayout layoutGpsOff,
      @NonNull LinearLayout layoutPendigBinaries, @NonNull LinearLayout layoutPermissionsGps,
      @NonNull LinearLayout layoutToolbar, @NonNull TextView lblBinariyPending,
      @NonNull TextView lblConnection, @NonNull TextView lblInvalidTime,
      @NonNull NavigationView navigationMenu) {
    this.rootView = rootView;
    this.btnFunnyImg = btnFunnyImg;
    this.btnPermissionsGps = btnPermissionsGps;
    this.btnStartGPS = btnStartGPS;
    this.contentFrame = contentFrame;
    this.drawerLayout = drawerLayout;
    this.imgRfid = imgRfid;
    this.imgScan = imgScan;
    this.imgStatus = imgStatus;
    this.layoutFunny = layoutFunny;
    this.layoutGpsOff = layoutGpsOff;
    this.layoutPendigBinaries = layoutPendigBinaries;
    this.layoutPermissionsGps = layoutPermissionsGps;
    this.layoutToolbar = layoutToolbar;
    this.lblBinariyPending = lblBinariyPending;
    this.lblConnection = lblConnection;
    this.lblInvalidTime = lblInvalidTime;
    this.navigationMenu = navigationMenu;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainviewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot false keeps the return value as the new DrawerLayout rather than parent.
    View root = inflater.inflate(R.layout.mainview, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainviewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.btnFunnyImg;
      Button btnFunnyImg = ViewBindings.findChildViewById(rootView, id);
      if (btnFunnyImg == null) {
        break missingId;
      }

      id = R.id.btnPermissionsGps;
      Button btnPermissionsGps = ViewBindings.findChildViewById(rootView, id);
      if (btnPermissionsGps == null) {
        break missingId;
      }

      id = R.id.btnStartGPS;
      Button btnStartGPS = ViewBindings.findChildViewById(rootView, id);
      if (btnStartGPS == null) {
        break missingId;
      }

      id = R.id.content_frame;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      // The drawer is the root itself, so no lookup is needed. A root of another type throws
      // ClassCastException here, after the first four children were already found. id is left at
      // the content_frame value, but no break can report it, because the imgRfid id is assigned
      // before the next check.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.imgRfid;
      ImageButton imgRfid = ViewBindings.findChildViewById(rootView, id);
      if (imgRfid == null) {
        break missingId;
      }

      id = R.id.imgScan;
      ImageButton imgScan = ViewBindings.findChildViewById(rootView, id);
      if (imgScan == null) {
        break missingId;
      }

      id = R.id.imgStatus;
      ImageButton imgStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgStatus == null) {
        break missingId;
      }

      id = R.id.layoutFunny;
      LinearLayout layoutFunny = ViewBindings.findChildViewById(rootView, id);
      if (layoutFunny == null) {
        break missingId;
      }

      id = R.id.layoutGpsOff;
      LinearLayout layoutGpsOff = ViewBindings.findChildViewById(rootView, id);
      if (layoutGpsOff == null) {
        break missingId;
      }

      id = R.id.layoutPendigBinaries;
      LinearLayout layoutPendigBinaries = ViewBindings.findChildViewById(rootView, id);
      if (layoutPendigBinaries == null) {
        break missingId;
      }

      id = R.id.layoutPermissionsGps;
      LinearLayout layoutPermissionsGps = ViewBindings.findChildViewById(rootView, id);
      if (layoutPermissionsGps == null) {
        break missingId;
      }

      id = R.id.layoutToolbar;
      LinearLayout layoutToolbar = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbar == null) {
        break missingId;
      }

      id = R.id.lblBinariyPending;
      TextView lblBinariyPending = ViewBindings.findChildViewById(rootView, id);
      if (lblBinariyPending == null) {
        break missingId;
      }

      id = R.id.lblConnection;
      TextView lblConnection = ViewBindings.findChildViewById(rootView, id);
      if (lblConnection == null) {
        break missingId;
      }

      id = R.id.lblInvalidTime;
      TextView lblInvalidTime = ViewBindings.findChildViewById(rootView, id);
      if (lblInvalidTime == null) {
        break missingId;
      }

      // Checked last, so it is reported only when all fifteen earlier views exist.
      id = R.id.navigationMenu;
      NavigationView navigationMenu = ViewBindings.findChildViewById(rootView, id);
      if (navigationMenu == null) {
        break missingId;
      }

      // The root appears twice in this call, once as rootView and once as drawerLayout.
      return new MainviewBinding((DrawerLayout) rootView, btnFunnyImg, btnPermissionsGps,
          btnStartGPS, contentFrame, drawerLayout, imgRfid, imgScan, imgStatus, layoutFunny,
          layoutGpsOff, layoutPendigBinaries, layoutPermissionsGps, layoutToolbar,
          lblBinariyPending, lblConnection, lblInvalidTime, navigationMenu);
    }
    // For example, com.elledor.app:id/navigationMenu when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
