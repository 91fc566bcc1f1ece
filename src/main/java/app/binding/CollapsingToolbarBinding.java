/*
 * Gives typed access to the eleven public views of the collapsing_toolbar layout, with the
 * coordinator root exposed twice, as rootView and as coordinatorLayout. inflate builds the tree
 * and passes its root to bind, which checks ten children in order and throws at the first one
 * absent. Nothing here changes a view; callers wire behaviour through the public fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;
import app.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A screen with a collapsing image header, three images, a text and a buy button.
 */
public final class CollapsingToolbarBinding {
    private final CoordinatorLayout rootView;
    /**
     * Never looked up; it is the root cast to CoordinatorLayout and the same instance that getRoot
     * returns.
     */
    public final CoordinatorLayout coordinatorLayout;
    public final AppBarLayout appBarLayout;
    public final CollapsingToolbarLayout collapsingToolbarLayout;
    public final ImageView imageView1;
    /**
     * The androidx Toolbar rather than the framework one; the layout must declare this class, or
     * the assignment in bind throws ClassCastException.
     */
    public final Toolbar toolbar;
    public final ImageView imageView2;
    public final ImageView imageView3;
    public final LinearLayout linearLayout;
    public final TextView textView;
    public final ProgressBar progressBar;
    public final FloatingActionButton fab;

    /**
     * Called only from bind once every lookup has succeeded, so no field is ever null.
     */
    private CollapsingToolbarBinding(CoordinatorLayout rootView, CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, CollapsingToolbarLayout collapsingToolbarLayout, ImageView imageView1, Toolbar toolbar, ImageView imageView2, ImageView imageView3, LinearLayout linearLayout, TextView textView, ProgressBar progressBar, FloatingActionButton fab) {
        this.rootView = rootView;
        this.coordinatorLayout = coordinatorLayout;
        this.appBarLayout = appBarLayout;
        this.collapsingToolbarLayout = collapsingToolbarLayout;
        this.imageView1 = imageView1;
        this.toolbar = toolbar;
        this.imageView2 = imageView2;
        this.imageView3 = imageView3;
        this.linearLayout = linearLayout;
        this.textView = textView;
        this.progressBar = progressBar;
        this.fab = fab;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static CollapsingToolbarBinding inflate(LayoutInflater inflater) {
        // Shortcut for a detached view: a null parent and no attaching, leaving the caller to add
        // the root to a container later.
        return inflate(inflater, null, false);
    }

    public static CollapsingToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The third argument stays false whatever attachToParent is, so the returned View is
        // always the layout root and never parent.
        View root = inflater.inflate(R.layout.collapsing_toolbar, parent, false);
        if (attachToParent) {
            // Adding after inflation gives the same tree as attaching during inflate, but keeps
            // root as the value handed to bind.
            parent.addView(root);
        }
        return bind(root);
    }

    public static CollapsingToolbarBinding bind(View rootView) {
        int id;
        // Lookups run in field order; if several views are absent, only the first one checked,
        // starting with appBarLayout, is reported.
        missingId: {
            id = R.id.appBarLayout;
            AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
            if (appBarLayout == null) {
                break missingId;
            }

            id = R.id.collapsingToolbarLayout;
            CollapsingToolbarLayout collapsingToolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (collapsingToolbarLayout == null) {
                break missingId;
            }

            id = R.id.imageView1;
            ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
            if (imageView1 == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.imageView2;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }

            id = R.id.imageView3;
            ImageView imageView3 = ViewBindings.findChildViewById(rootView, id);
            if (imageView3 == null) {
                break missingId;
            }

            id = R.id.linearLayout;
            LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
            if (linearLayout == null) {
                break missingId;
            }

            id = R.id.textView;
            TextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.fab;
            FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
                break missingId;
            }

            // The first two arguments are the same cast root; a root that is not a
            // CoordinatorLayout throws ClassCastException here.
            return new CollapsingToolbarBinding((CoordinatorLayout) rootView, (CoordinatorLayout) rootView, appBarLayout, collapsingToolbarLayout, imageView1, toolbar, imageView2, imageView3, linearLayout, textView, progressBar, fab);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // Raised when the inflated layout does not match this class; e.g. a layout without fab
        // gives a message ending in id/fab.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
