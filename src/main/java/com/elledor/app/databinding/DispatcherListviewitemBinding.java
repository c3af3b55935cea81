/*
 * Binds the dispatcher list-row layout to typed references for its star image, status container
 * and six text fields, all under a LinearLayout root. Both inflate overloads build the view tree
 * and pass it to bind, and callers can also call bind directly with an existing row view. bind
 * resolves every child once and builds the object only when all of them exist. The object holds
 * nothing but these references, so a list adapter can keep one per row and reuse them without
 * searching the view tree again.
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

public final class DispatcherListviewitemBinding implements ViewBinding
{
    /**
     * This is the same view that bind was given, returned by getRoot. The public fields below are
     * final, so they are fixed once the constructor runs.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView imgStar;
    @NonNull
    public final LinearLayout layoutStatus;
    @NonNull
    public final TextView tbxAssignedTo;
    @NonNull
    public final TextView tbxContent;
    @NonNull
    public final TextView tbxDueDate;
    @NonNull
    public final TextView tbxDueTime;
    @NonNull
    public final TextView tbxDuration;
    @NonNull
    public final TextView tbxTitle;
    
    /**
     * The constructor is private, so bind is the only way to get an instance, and each reference
     * it stores has already passed a null check.
     */
    private DispatcherListviewitemBinding(@NonNull final LinearLayout rootView, @NonNull final ImageView imgStar, @NonNull final LinearLayout layoutStatus, @NonNull final TextView tbxAssignedTo, @NonNull final TextView tbxContent, @NonNull final TextView tbxDueDate, @NonNull final TextView tbxDueTime, @NonNull final TextView tbxDuration, @NonNull final TextView tbxTitle) {
        this.rootView = rootView;
        this.imgStar = imgStar;
        this.layoutStatus = layoutStatus;
        this.tbxAssignedTo = tbxAssignedTo;
        this.tbxContent = tbxContent;
        this.tbxDueDate = tbxDueDate;
        this.tbxDueTime = tbxDueTime;
        this.tbxDuration = tbxDuration;
        this.tbxTitle = tbxTitle;
    }
    
    @NonNull
    public static DispatcherListviewitemBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // With no parent, the row gets no layout parameters from a container and is left detached.
        return inflate(layoutInflater, null, false);
    }
    
    @NonNull
    public static DispatcherListviewitemBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // The parent is passed so the root's layout attributes resolve against it, but attaching
        // is left to the next step. If attachToParent is true and viewGroup is null, addView
        // throws a NullPointerException.
        final View inflate = layoutInflater.inflate(R.layout.dispatcher_listviewitem, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    
    @NonNull
    public static DispatcherListviewitemBinding bind(@NonNull final View view) {
        // id holds the view currently being looked up, so the error names the missing one
        int id = R.id.imgStar;
        final ImageView imgStar = ViewBindings.findChildViewById(view, id);
        if (imgStar != null) {
            id = R.id.layoutStatus;
            final LinearLayout layoutStatus = ViewBindings.findChildViewById(view, id);
            if (layoutStatus != null) {
                id = R.id.tbxAssignedTo;
                final TextView tbxAssignedTo = ViewBindings.findChildViewById(view, id);
                if (tbxAssignedTo != null) {
                    id = R.id.tbxContent;
                    final TextView tbxContent = ViewBindings.findChildViewById(view, id);
                    if (tbxContent != null) {
                        id = R.id.tbxDueDate;
                        final TextView tbxDueDate = ViewBindings.findChildViewById(view, id);
                        if (tbxDueDate != null) {
                            id = R.id.tbxDueTime;
                            final TextView tbxDueTime = ViewBindings.findChildViewById(view, id);
                            if (tbxDueTime != null) {
                                id = R.id.tbxDuration;
                                final TextView tbxDuration = ViewBindings.findChildViewById(view, id);
                                if (tbxDuration != null) {
                                    id = R.id.tbxTitle;
                                    final TextView tbxTitle = ViewBindings.findChildViewById(view, id);
                                    if (tbxTitle != null) {
                                        // The root cast runs only after all eight children are
                                        // found. A layout whose root is not a LinearLayout throws
                                        // ClassCastException here rather than the missing-view
                                        // error.
                                        return new DispatcherListviewitemBinding((LinearLayout)view, imgStar, layoutStatus, tbxAssignedTo, tbxContent, tbxDueDate, tbxDueTime, tbxDuration, tbxTitle);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // This runs when a lookup returns null. Lookups stop at the first miss, so if both
        // tbxDueDate and tbxTitle are absent, the message names only tbxDueDate, given as its full
        // resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
