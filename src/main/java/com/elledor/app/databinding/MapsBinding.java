/*
 * Binds the maps layout, whose DrawerLayout root is exposed both as rootView and as drawerLayout.
 * bind finds two image buttons, a Spinner and a ListView under that root and stores them in final
 * fields, and inflate only creates the hierarchy before delegating to bind. The first id that
 * cannot be found, in the order btnDrawer, btnLocation, ddlMapTypes, left_drawer, ends bind with a
 * NullPointerException naming it.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class MapsBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final ImageButton btnDrawer;

  @NonNull
  public final ImageButton btnLocation;

  @NonNull
  public final Spinner ddlMapTypes;

  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Found by the id left_drawer, not leftDrawer.
   */
  @NonNull
  public final ListView leftDrawer;

  private MapsBinding(@NonNull DrawerLayout rootView, @NonNull ImageButton btnDrawer,
      @NonNull ImageButton btnLocation, @NonNull Spinner ddlMapTypes,
      @NonNull DrawerLayout drawerLayout, @NonNull ListView leftDrawer) {
    this.rootView = rootView;
    this.btnDrawer = btnDrawer;
    this.btnLocation = btnLocation;
    this.ddlMapTypes = ddlMapTypes;
    this.drawerLayout = drawerLayout;
    this.leftDrawer = leftDrawer;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToRoot false so that the DrawerLayout root, not parent, is returned and
    // bound.
    View root = inflater.inflate(R.layout.maps, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing child view.
    int id;
    missingId: {
      id = R.id.btnDrawer;
      ImageButton btnDrawer = ViewBindings.findChildViewById(rootView, id);
      if (btnDrawer == null) {
        break missingId;
      }

      id = R.id.btnLocation;
      ImageButton btnLocation = ViewBindings.findChildViewById(rootView, id);
      if (btnLocation == null) {
        break missingId;
      }

      id = R.id.ddlMapTypes;
      Spinner ddlMapTypes = ViewBindings.findChildViewById(rootView, id);
      if (ddlMapTypes == null) {
        break missingId;
      }

      // The drawer is the root itself, so it needs no lookup; a root that is not a DrawerLayout
      // throws ClassCastException here, before left_drawer is checked.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.left_drawer;
      ListView leftDrawer = ViewBindings.findChildViewById(rootView, id);
      if (leftDrawer == null) {
        break missingId;
      }

      // Example: if only left_drawer is absent, the three earlier lookups pass, id ends as the
      // left_drawer id, and the message names it.
      return new MapsBinding((DrawerLayout) rootView, btnDrawer, btnLocation, ddlMapTypes,
          drawerLayout, leftDrawer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
