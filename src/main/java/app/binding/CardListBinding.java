/*
 * Inflates or binds the card_list layout, a CoordinatorLayout root holding an ImageView, two
 * TextViews, a LinearLayout, a ProgressBar and a RecyclerView. bind looks up the six children by
 * ID and reuses the root as coordinatorLayout. It returns an immutable instance when all are
 * present and otherwise throws a NullPointerException naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A lesson card: image, reference, text, an explanation panel and a list.
 */
public final class CardListBinding {
    private final CoordinatorLayout rootView;
    /**
     * Same object as rootView, taken from the root rather than found by ID, so it is never null
     * once the binding exists.
     */
    public final CoordinatorLayout coordinatorLayout;
    public final ImageView imageView;
    public final TextView referenceText;
    public final TextView subtitleText;
    public final LinearLayout explanationLayout;
    public final ProgressBar progressBar;
    public final RecyclerView recyclerView;

    /**
     * Private; bind passes rootView as both the first and second argument.
     */
    private CardListBinding(CoordinatorLayout rootView, CoordinatorLayout coordinatorLayout, ImageView imageView, TextView referenceText, TextView subtitleText, LinearLayout explanationLayout, ProgressBar progressBar, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.coordinatorLayout = coordinatorLayout;
        this.imageView = imageView;
        this.referenceText = referenceText;
        this.subtitleText = subtitleText;
        this.explanationLayout = explanationLayout;
        this.progressBar = progressBar;
        this.recyclerView = recyclerView;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static CardListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The root is added to parent by hand only when attachToParent is true, which then requires a
     * non-null parent.
     */
    public static CardListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.card_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Checks run in the order imageView, referenceText, subtitleText, explanationLayout,
     * progressBar, recyclerView. With progressBar absent, four lookups succeed, the fifth returns
     * null, and the break leaves id at the progressBar ID. coordinatorLayout is not looked up
     * because it is the root.
     */
    public static CardListBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.imageView;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.referenceText;
            TextView referenceText = ViewBindings.findChildViewById(rootView, id);
            if (referenceText == null) {
                break missingId;
            }

            id = R.id.subtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.explanationLayout;
            LinearLayout explanationLayout = ViewBindings.findChildViewById(rootView, id);
            if (explanationLayout == null) {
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

            // The double cast to CoordinatorLayout throws ClassCastException if the layout's root
            // element is of another class.
            return new CardListBinding((CoordinatorLayout) rootView, (CoordinatorLayout) rootView, imageView, referenceText, subtitleText, explanationLayout, progressBar, recyclerView);
        }
        // Names the missing view from the ID left by the failing step.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
