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
 * A list of found plans with an ad container.
 */
public final class SearchPlanoBinding {
    private final LinearLayout rootView;
    public final RecyclerView recyclerView;
    public final FrameLayout adContainer;

    private SearchPlanoBinding(LinearLayout rootView, RecyclerView recyclerView, FrameLayout adContainer) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
        this.adContainer = adContainer;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SearchPlanoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SearchPlanoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.search_plano, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SearchPlanoBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.adContainer;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            return new SearchPlanoBinding((LinearLayout) rootView, recyclerView, adContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
