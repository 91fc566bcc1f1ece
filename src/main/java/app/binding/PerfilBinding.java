/*
 * Binds the R.layout.perfil tree, whose root is a CoordinatorLayout, to typed fields: an image,
 * three text views, a nested LinearLayout, a progress bar, a RecyclerView and a FrameLayout.
 * inflate produces the tree and passes it to bind. bind fetches each field by id under the root
 * and creates the holder only if no lookup fails; otherwise it throws. The fields are final and
 * set once in the private constructor, so a holder always refers to a single inflated tree.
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * The profile: picture, name, progress and a list.
 */
public final class PerfilBinding {
    /**
     * The same object as contentLayout, since both come from the root cast in bind.
     */
    private final CoordinatorLayout rootView;
    public final CoordinatorLayout contentLayout;
    public final ImageView iconImage;
    public final TextView headerText;
    public final TextView footerText;
    public final LinearLayout rightLayout;
    public final TextView secondLabel;
    public final ProgressBar progressBar;
    /**
     * The holder sets no adapter or layout manager here. Without a layout manager, a RecyclerView
     * lays out no items.
     */
    public final RecyclerView recyclerView;
    public final FrameLayout frameLayout;

    private PerfilBinding(CoordinatorLayout rootView, CoordinatorLayout contentLayout, ImageView iconImage, TextView headerText, TextView footerText, LinearLayout rightLayout, TextView secondLabel, ProgressBar progressBar, RecyclerView recyclerView, FrameLayout frameLayout) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.iconImage = iconImage;
        this.headerText = headerText;
        this.footerText = footerText;
        this.rightLayout = rightLayout;
        this.secondLabel = secondLabel;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
        this.frameLayout = frameLayout;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static PerfilBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static PerfilBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is used only to build layout params. Attaching happens on the next lines,
        // which keeps the returned root equal to the inflated layout rather than the parent.
        View root = inflater.inflate(R.layout.perfil, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookups go through ViewBindings.findChildViewById, which searches the children of rootView
     * and their descendants, not rootView itself. An id placed on the root would therefore not
     * count as found.
     */
    public static PerfilBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.iconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.headerText;
            TextView headerText = ViewBindings.findChildViewById(rootView, id);
            if (headerText == null) {
                break missingId;
            }

            id = R.id.footerText;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // A LinearLayout nested inside the root. Its own children other than secondLabel and
            // progressBar are not held.
            id = R.id.rightLayout;
            LinearLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
            if (rightLayout == null) {
                break missingId;
            }

            id = R.id.secondLabel;
            TextView secondLabel = ViewBindings.findChildViewById(rootView, id);
            if (secondLabel == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.frameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            // Both the private root and contentLayout receive rootView cast to CoordinatorLayout.
            // A root of another type throws ClassCastException, and only after every child lookup
            // has passed.
            return new PerfilBinding((CoordinatorLayout) rootView, (CoordinatorLayout) rootView, iconImage, headerText, footerText, rightLayout, secondLabel, progressBar, recyclerView, frameLayout);
        }
        // getResourceName returns the full "package:type/entry" form. If iconImage is the first
        // view missing, the message reads "Missing required view with ID: <package>:id/iconImage".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
