/*
 * Inflates or binds the activity_devocionais layout and holds its LinearLayout root with a
 * RecyclerView and a FrameLayout. inflate builds the tree and delegates to bind. bind returns an
 * instance only when both children are found and otherwise throws, naming the missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A list with an ad container below it.
 */
public final class ActivityDevocionaisBinding {
    private final LinearLayout rootView;
    public final RecyclerView recyclerView;
    public final FrameLayout adViewContainer;

    /**
     * Private; reached only from bind after both lookups have succeeded, so neither child field is
     * ever null.
     */
    private ActivityDevocionaisBinding(LinearLayout rootView, RecyclerView recyclerView, FrameLayout adViewContainer) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.adViewContainer = adViewContainer;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ActivityDevocionaisBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, the caller must pass a non-null parent. The parent is also
     * given to the inflater so the root receives layout params that match it.
     */
    public static ActivityDevocionaisBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_devocionais, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * recyclerView is checked before adViewContainer, so if both are missing the exception names
     * recyclerView. The cast at the end requires the root to be a LinearLayout.
     */
    public static ActivityDevocionaisBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.adViewContainer;
            FrameLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (adViewContainer == null) {
                break missingId;
            }

            return new ActivityDevocionaisBinding((LinearLayout) rootView, recyclerView, adViewContainer);
        }
        // Reached only through a break, at which point id still holds the ID of the view that was
        // not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
