/*
 * Binds the drawer list-item layout to its icon ImageView and text view under a LinearLayout root.
 * The inflate overloads build the view and delegate to bind, which checks imgIcon and then tbxItem
 * and fails on the first one missing.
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

public final class DrawerListItemBinding implements ViewBinding
{
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView imgIcon;
    @NonNull
    public final TextView tbxItem;
    
    private DrawerListItemBinding(@NonNull final LinearLayout rootView, @NonNull final ImageView imgIcon, @NonNull final TextView tbxItem) {
        this.rootView = rootView;
        this.imgIcon = imgIcon;
        this.tbxItem = tbxItem;
    }
    
    @NonNull
    public static DrawerListItemBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Convenience form: no parent and no attachment.
        return inflate(layoutInflater, null, false);
    }
    
    @NonNull
    public static DrawerListItemBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // attachToRoot is always false here. When attaching is requested, it happens through
        // addView below, which needs a non-null viewGroup.
        final View inflate = layoutInflater.inflate(R.layout.drawer_list_item, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    
    @NonNull
    public static DrawerListItemBinding bind(@NonNull final View view) {
        // id holds the view currently being looked up, so the error names the missing one
        int id = R.id.imgIcon;
        final ImageView imgIcon = ViewBindings.findChildViewById(view, id);
        if (imgIcon != null) {
            id = R.id.tbxItem;
            final TextView tbxItem = ViewBindings.findChildViewById(view, id);
            if (tbxItem != null) {
                // The cast runs only after both children are found, so a root that is not a
                // LinearLayout gives a ClassCastException rather than the missing-view message.
                return new DrawerListItemBinding((LinearLayout)view, imgIcon, tbxItem);
            }
        }
        // If imgIcon is absent, the message names imgIcon even when tbxItem is also missing,
        // because id is never advanced past the first failure.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
