/*
 * Binds the gallery fragment layout, which has a ConstraintLayout root and a single TextView.
 * inflate builds the view and delegates to bind, which requires text_gallery to exist.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.elledor.app.R;

public final class FragmentGalleryBinding implements ViewBinding
{
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final TextView textGallery;
    
    private FragmentGalleryBinding(@NonNull final ConstraintLayout rootView, @NonNull final TextView textGallery) {
        this.rootView = rootView;
        this.textGallery = textGallery;
    }
    
    @NonNull
    public static FragmentGalleryBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Inflates without a parent, so the view is detached and gets no container layout
        // parameters.
        return inflate(layoutInflater, null, false);
    }
    
    @NonNull
    public static FragmentGalleryBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // When attachToParent is true, the view is added to viewGroup by hand, so viewGroup must
        // not be null in that case.
        final View inflate = layoutInflater.inflate(R.layout.fragment_gallery, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    
    @NonNull
    public static FragmentGalleryBinding bind(@NonNull final View view) {
        // There is only one lookup, so id can be final and the error can only ever name
        // text_gallery.
        final int id = R.id.text_gallery;
        final TextView textGallery = ViewBindings.findChildViewById(view, id);
        if (textGallery != null) {
            // The root must be a ConstraintLayout; any other root type throws ClassCastException
            // here after text_gallery is found.
            return new FragmentGalleryBinding((ConstraintLayout)view, textGallery);
        }
        // This is reached only when text_gallery is absent under view.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return this.rootView;
    }
}
