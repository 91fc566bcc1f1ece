/*
 * Binds the detail screen layout: inflate creates the view tree and hands its root to bind, which
 * finds each required child by id and keeps typed references in final fields. Lookups run in a
 * fixed order, and the first one that returns null ends binding with a NullPointerException naming
 * that id. A root that is not a CoordinatorLayout fails with ClassCastException instead, but only
 * once the frame and app bar lookups have passed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnevio.bibleoffline_pt_ra.R;

/**
 * A detail screen with a collapsing toolbar. The CoordinatorLayout root is exposed both through
 * getRoot and as contentCoordinator, and the other ten views are required children.
 */
public final class DetailScreenBinding {
    private final CoordinatorLayout rootView;
    public final FrameLayout detailFrame;
    public final AppBarLayout detailAppBar;
    public final CoordinatorLayout contentCoordinator;
    public final TextView textHeader;
    public final ImageView imageHeader;
    public final FloatingActionButton fabEdit;
    public final LinearLayout layoutInfo;
    public final TextView textCaption;
    public final ProgressBar progressLoading;
    public final Toolbar toolbar;
    public final CollapsingToolbarLayout detailToolbarLayout;

    private DetailScreenBinding(CoordinatorLayout rootView, FrameLayout detailFrame, AppBarLayout detailAppBar,
            CoordinatorLayout contentCoordinator, TextView textHeader, ImageView imageHeader,
            FloatingActionButton fabEdit, LinearLayout layoutInfo, TextView textCaption,
            ProgressBar progressLoading, Toolbar toolbar, CollapsingToolbarLayout detailToolbarLayout) {
        this.rootView = rootView;
        this.detailFrame = detailFrame;
        this.detailAppBar = detailAppBar;
        this.contentCoordinator = contentCoordinator;
        this.textHeader = textHeader;
        this.imageHeader = imageHeader;
        this.fabEdit = fabEdit;
        this.layoutInfo = layoutInfo;
        this.textCaption = textCaption;
        this.progressLoading = progressLoading;
        this.toolbar = toolbar;
        this.detailToolbarLayout = detailToolbarLayout;
    }

    public static DetailScreenBinding bind(View rootView) {
        // Set before each lookup and still holding that id after a break, so the error below names
        // the id whose lookup returned null; for example, if the app bar is absent, it holds
        // R.id.app_bar.
        int id;
        missingId: {
            id = R.id.frame_container;
            FrameLayout detailFrame = ViewBindings.findChildViewById(rootView, id);
            if (detailFrame == null) {
                break missingId;
            }

            id = R.id.app_bar;
            AppBarLayout detailAppBar = ViewBindings.findChildViewById(rootView, id);
            if (detailAppBar == null) {
                break missingId;
            }

            // Casting here, between lookups, means a wrong root type is reported as
            // ClassCastException only when frame_container and app_bar are present; if either is
            // absent, the NullPointerException comes first.
            CoordinatorLayout contentCoordinator1 = (CoordinatorLayout) rootView;

            id = R.id.detail_text_header;
            TextView textHeader = ViewBindings.findChildViewById(rootView, id);
            if (textHeader == null) {
                break missingId;
            }

            id = R.id.detail_image_header;
            ImageView imageHeader = ViewBindings.findChildViewById(rootView, id);
            if (imageHeader == null) {
                break missingId;
            }

            id = R.id.detail_fab;
            FloatingActionButton fabEdit = ViewBindings.findChildViewById(rootView, id);
            if (fabEdit == null) {
                break missingId;
            }

            id = R.id.detail_layout_info;
            LinearLayout layoutInfo = ViewBindings.findChildViewById(rootView, id);
            if (layoutInfo == null) {
                break missingId;
            }

            id = R.id.detail_text_caption;
            TextView textCaption = ViewBindings.findChildViewById(rootView, id);
            if (textCaption == null) {
                break missingId;
            }

            id = R.id.detail_progress;
            ProgressBar progressLoading = ViewBindings.findChildViewById(rootView, id);
            if (progressLoading == null) {
                break missingId;
            }

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.detail_toolbar_layout;
            CollapsingToolbarLayout detailToolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (detailToolbarLayout == null) {
                break missingId;
            }

            // contentCoordinator1 and the cast root are the same object, so both fields refer to
            // one view.
            return new DetailScreenBinding((CoordinatorLayout) rootView,
                    detailFrame, detailAppBar, contentCoordinator1, textHeader, imageHeader, fabEdit,
                    layoutInfo, textCaption, progressLoading, toolbar, detailToolbarLayout);
        }
        // getResourceName turns the int id into its full package:type/entry name, so the message
        // identifies the view in the layout rather than giving a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * With a null parent the inflater cannot build LayoutParams from the root's layout_
     * attributes, and passing false keeps addView from being called on null.
     */
    public static DetailScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent is dereferenced only when attachToParent is true, so it may be null otherwise but
     * must be non-null in that case.
     */
    public static DetailScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false still uses parent to build the root's layout params,
        // and it makes inflate return the layout's own root instead of parent, which is what bind
        // needs.
        View root = inflater.inflate(R.layout.detail_screen, parent, false);
        if (attachToParent) {
            // The root is added as a child of parent before any child lookup runs, so a missing
            // child throws with the root already attached.
            parent.addView(root);
        }
        return bind(root);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
