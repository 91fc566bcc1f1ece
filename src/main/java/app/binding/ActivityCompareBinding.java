/*
 * Inflates or binds the activity_compare layout and exposes its seven required child views as
 * final fields. Callers either use inflate, which builds the view tree and passes it to bind, or
 * call bind directly on a root that is already inflated. bind looks up each child by ID in a fixed
 * order. It returns a fully populated instance or throws at the first view it cannot find, so a
 * returned instance never holds a null view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * The compare screen: a list of versions, navigation and an ad container.
 */
public final class ActivityCompareBinding {
    /**
     * Private so callers reach the root only through getRoot; typed RelativeLayout because bind
     * casts the root to that class.
     */
    private final RelativeLayout rootView;
    public final Button previousButton;
    public final Button nextButton;
    public final Button addVersionButton;
    public final ProgressBar progressBar;
    public final LinearLayout errorLayout;
    public final RecyclerView recyclerView;
    public final FrameLayout adLayout;

    /**
     * Private, so inflate and bind are the only ways to get an instance, and both check every view
     * for null before calling it.
     */
    private ActivityCompareBinding(RelativeLayout rootView, Button previousButton, Button nextButton, Button addVersionButton, ProgressBar progressBar, LinearLayout errorLayout, RecyclerView recyclerView, FrameLayout adLayout) {
        this.rootView = rootView;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
        this.addVersionButton = addVersionButton;
        this.progressBar = progressBar;
        this.errorLayout = errorLayout;
        this.recyclerView = recyclerView;
        this.adLayout = adLayout;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityCompareBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and is not
        // attached anywhere.
        return inflate(inflater, null, false);
    }

    /**
     * Passing parent to the inflater lets it build layout params for the root even though
     * attachToRoot is false; attaching is then done by hand with addView. When attachToParent is
     * true, parent must be non-null or addView throws.
     */
    public static ActivityCompareBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_compare, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each step stores its ID in id before searching, so after a break id still names the view
     * that was not found. For example, if nextButton is absent, the lookup stops right after
     * previousButton and the message names nextButton. findChildViewById searches only below
     * rootView, and the final cast throws ClassCastException if the root is not a RelativeLayout.
     */
    public static ActivityCompareBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.previousButton;
            Button previousButton = ViewBindings.findChildViewById(rootView, id);
            if (previousButton == null) {
                break missingId;
            }

            id = R.id.nextButton;
            Button nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = R.id.addVersionButton;
            Button addVersionButton = ViewBindings.findChildViewById(rootView, id);
            if (addVersionButton == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.errorLayout;
            LinearLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
            if (errorLayout == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.adLayout;
            FrameLayout adLayout = ViewBindings.findChildViewById(rootView, id);
            if (adLayout == null) {
                break missingId;
            }

            return new ActivityCompareBinding((RelativeLayout) rootView, previousButton, nextButton, addVersionButton, progressBar, errorLayout, recyclerView, adLayout);
        }
        // getResourceName turns the numeric ID into its package:type/name form, so the exception
        // says which view the layout lacks.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
