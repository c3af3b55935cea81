/*
 * View binding for the demo_list_item layout. inflate creates the layout and can attach it to a
 * parent, then hands it to bind. bind finds the button and the description text view and wraps
 * them with the root. If either view is absent, it throws and names the missing ID.
 */
package pl.polidea.treeview.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import pl.polidea.treeview.R;

public final class DemoListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSelect;

  @NonNull
  public final TextView demoListItemDescription;

  private DemoListItemBinding(@NonNull LinearLayout rootView, @NonNull Button btnSelect,
      @NonNull TextView demoListItemDescription) {
    this.rootView = rootView;
    this.btnSelect = btnSelect;
    this.demoListItemDescription = demoListItemDescription;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DemoListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not generated from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DemoListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the item's own root rather than the parent, so bind
    // always receives the LinearLayout.
    View root = inflater.inflate(R.layout.demo_list_item, parent, false);
    // A true flag needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DemoListItemBinding bind(@NonNull View rootView) {
    // id keeps the resource that was looked up last, so it names the missing view on failure.
    int id;
    // A failed lookup breaks out of the labelled block to the error path. The block returns only
    // when both views are found.
    missingId: {
      id = R.id.btnSelect;
      Button btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.demo_list_item_description;
      TextView demoListItemDescription = ViewBindings.findChildViewById(rootView, id);
      if (demoListItemDescription == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException.
      return new DemoListItemBinding((LinearLayout) rootView, btnSelect,
          demoListItemDescription);
    }
    // getResourceName gives the full name in package:type/entry form, so the message points to the
    // exact missing ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
