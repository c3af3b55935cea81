/*
 * Binds the form builder screen: left, pager and right Buttons beside a ViewPager, start, stop and
 * expand ImageButtons, a timer block with a ProgressBar and labels for allocated, used and
 * remaining values, plus branding, colour and status containers and an expanded ImageView. inflate
 * builds the view and bind resolves eighteen children through findChildViewById, one at a time in
 * a fixed order. One field, layoutRoot, is not looked up: bind casts the root itself and stores
 * that object in both rootView and layoutRoot, so getRoot() and layoutRoot return the same
 * instance. Callers drive the pager, timer and labels through these public fields.
 */
package com.elledor.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.elledor.app.R;

public final class FormbuilderBinding implements ViewBinding
{
    /**
     * bind stores the same instance here as in layoutRoot, so code may use either. Replacing the
     * root in the layout would change both.
     */
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageButton btnExpand;
    @NonNull
    public final Button btnLeft;
    @NonNull
    public final Button btnPager;
    @NonNull
    public final Button btnRight;
    @NonNull
    public final ImageButton btnStart;
    @NonNull
    public final ImageButton btnStop;
    @NonNull
    public final ImageView expandedImage;
    @NonNull
    public final ImageView imgBranding;
    @NonNull
    public final LinearLayout layoutBranding;
    @NonNull
    public final LinearLayout layoutColor;
    /**
     * layoutRoot is the root view itself, not a child, so no id check applies to it and it can
     * never be the cause of a missing-view error.
     */
    @NonNull
    public final LinearLayout layoutRoot;
    @NonNull
    public final LinearLayout layoutStatus;
    @NonNull
    public final RelativeLayout layoutTimer;
    @NonNull
    public final TextView lblAllocated;
    @NonNull
    public final TextView lblRemaining;
    @NonNull
    public final TextView lblStatus;
    @NonNull
    public final TextView lblUsed;
    /**
     * This is the androidx ViewPager, so the view with the pager id must be that class or a
     * subclass; any other class fails the cast on assignment in bind.
     */
    @NonNull
    public final ViewPager pager;
    @NonNull
    public final ProgressBar pgrTimer;
    
    /**
     * The constructor takes nineteen views plus the root, in field declaration order. Many share a
     * type, such as four ImageButton or Button pairs and four TextViews, so a misordered argument
     * would compile but bind the wrong widget.
     */
    private FormbuilderBinding(@NonNull final LinearLayout rootView, @NonNull final ImageButton btnExpand, @NonNull final Button btnLeft, @NonNull final Button btnPager, @NonNull final Button btnRight, @NonNull final ImageButton btnStart, @NonNull final ImageButton btnStop, @NonNull final ImageView expandedImage, @NonNull final ImageView imgBranding, @NonNull final LinearLayout layoutBranding, @NonNull final LinearLayout layoutColor, @NonNull final LinearLayout layoutRoot, @NonNull final LinearLayout layoutStatus, @NonNull final RelativeLayout layoutTimer, @NonNull final TextView lblAllocated, @NonNull final TextView lblRemaining, @NonNull final TextView lblStatus, @NonNull final TextView lblUsed, @NonNull final ViewPager pager, @NonNull final ProgressBar pgrTimer) {
        this.rootView = rootView;
        this.btnExpand = btnExpand;
        this.btnLeft = btnLeft;
        this.btnPager = btnPager;
        this.btnRight = btnRight;
        this.btnStart = btnStart;
        this.btnStop = btnStop;
        this.expandedImage = expandedImage;
        this.imgBranding = imgBranding;
        this.layoutBranding = layoutBranding;
        this.layoutColor = layoutColor;
        this.layoutRoot = layoutRoot;
        this.layoutStatus = layoutStatus;
        this.layoutTimer = layoutTimer;
        this.lblAllocated = lblAllocated;
        this.lblRemaining = lblRemaining;
        this.lblStatus = lblStatus;
        this.lblUsed = lblUsed;
        this.pager = pager;
        this.pgrTimer = pgrTimer;
    }
    
    @NonNull
    public static FormbuilderBinding inflate(@NonNull final LayoutInflater layoutInflater) {
        // Detached inflate with no parent supplying layout parameters.
        return inflate(layoutInflater, null, false);
    }
    
    @NonNull
    public static FormbuilderBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean attachToParent) {
        // The parent supplies layout parameters, but attachment happens only through addView
        // below, which needs a non-null viewGroup when attachToParent is true.
        final View inflate = layoutInflater.inflate(R.layout.formbuilder, viewGroup, false);
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }
    
    @NonNull
    public static FormbuilderBinding bind(@NonNull final View view) {
        // id holds the view currently being looked up, so the error names the missing one
        int id = R.id.btnExpand;
        // Each lookup assigns id before searching, so when the chain breaks, id names the exact
        // view that was not found.
        final ImageButton btnExpand = ViewBindings.findChildViewById(view, id);
        if (btnExpand != null) {
            id = R.id.btnLeft;
            final Button btnLeft = ViewBindings.findChildViewById(view, id);
            if (btnLeft != null) {
                id = R.id.btnPager;
                final Button btnPager = ViewBindings.findChildViewById(view, id);
                if (btnPager != null) {
                    id = R.id.btnRight;
                    final Button btnRight = ViewBindings.findChildViewById(view, id);
                    if (btnRight != null) {
                        id = R.id.btnStart;
                        final ImageButton btnStart = ViewBindings.findChildViewById(view, id);
                        if (btnStart != null) {
                            id = R.id.btnStop;
                            final ImageButton btnStop = ViewBindings.findChildViewById(view, id);
                            if (btnStop != null) {
                                // The resource id is expanded_image while the field is
                                // expandedImage, so a missing-view error for this field names
                                // expanded_image.
                                id = R.id.expanded_image;
                                final ImageView expandedImage = ViewBindings.findChildViewById(view, id);
                                if (expandedImage != null) {
                                    id = R.id.imgBranding;
                                    final ImageView imgBranding = ViewBindings.findChildViewById(view, id);
                                    if (imgBranding != null) {
                                        id = R.id.layoutBranding;
                                        final LinearLayout layoutBranding = ViewBindings.findChildViewById(view, id);
                                        if (layoutBranding != null) {
                                            id = R.id.layoutColor;
                                            final LinearLayout layoutColor = ViewBindings.findChildViewById(view, id);
                                            if (layoutColor != null) {
                                                // This cast runs in the middle of the chain, after
                                                // the first ten lookups succeed. A root that is not
                                                // a LinearLayout throws ClassCastException here,
                                                // before layoutStatus and the later views are
                                                // checked, so a missing later view is reported only
                                                // once the root type is right.
                                                final LinearLayout layoutRoot = (LinearLayout)view;
                                                id = R.id.layoutStatus;
                                                final LinearLayout layoutStatus = ViewBindings.findChildViewById(view, id);
                                                if (layoutStatus != null) {
                                                    id = R.id.layoutTimer;
                                                    // layoutTimer is a RelativeLayout, unlike the other
                                                    // containers, so the view with this id must be a
                                                    // RelativeLayout or a subclass.
                                                    final RelativeLayout layoutTimer = ViewBindings.findChildViewById(view, id);
                                                    if (layoutTimer != null) {
                                                        id = R.id.lblAllocated;
                                                        final TextView lblAllocated = ViewBindings.findChildViewById(view, id);
                                                        if (lblAllocated != null) {
                                                            id = R.id.lblRemaining;
                                                            final TextView lblRemaining = ViewBindings.findChildViewById(view, id);
                                                            if (lblRemaining != null) {
                                                                id = R.id.lblStatus;
                                                                final TextView lblStatus = ViewBindings.findChildViewById(view, id);
                                                                if (lblStatus != null) {
                                                                    id = R.id.lblUsed;
                                                                    final TextView lblUsed = ViewBindings.findChildViewById(view, id);
                                                                    if (lblUsed != null) {
                                                                        id = R.id.pager;
                                                                        final ViewPager pager = ViewBindings.findChildViewById(view, id);
                                                                        if (pager != null) {
                                                                            id = R.id.pgrTimer;
                                                                            // This is the eighteenth and last lookup. Only when
                                                                            // it succeeds is the binding built.
                                                                            final ProgressBar pgrTimer = ViewBindings.findChildViewById(view, id);
                                                                            if (pgrTimer != null) {
                                                                                // layoutRoot is passed both as the root (first
                                                                                // argument) and as the layoutRoot field (twelfth),
                                                                                // which is why the two refer to the same object.
                                                                                return new FormbuilderBinding(layoutRoot, btnExpand, btnLeft, btnPager, btnRight, btnStart, btnStop, expandedImage, imgBranding, layoutBranding, layoutColor, layoutRoot, layoutStatus, layoutTimer, lblAllocated, lblRemaining, lblStatus, lblUsed, pager, pgrTimer);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if only pgrTimer is missing, seventeen lookups and the root cast succeed,
        // id is left at pgrTimer, and the message names it. If several views are missing, only the
        // first one in lookup order is reported.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }
    
    /**
     * The return type is narrowed from ViewBinding's View to LinearLayout, so callers need no
     * cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }
}
