/*
 * Binds the dicionario layout: a RelativeLayout holding a letter button and text, a list, a
 * loading indicator and two FrameLayout containers. Both inflate overloads end in bind, which
 * resolves six children in declaration order. The first one missing ends binding with a
 * NullPointerException naming its id, so a caller never holds a partly filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A dictionary list with a letter index and ad containers.
 */
public final class DicionarioBinding {
    /**
     * The root has no public alias here; reach it through getRoot.
     */
    private final RelativeLayout rootView;
    public final Button letterButton;
    public final TextView letterText;
    public final RecyclerView recyclerView;
    public final ProgressBar loadingView;
    public final FrameLayout adContainer;
    public final FrameLayout adViewContainer;

    /**
     * Private; instances come only from bind, after every child lookup has returned non-null.
     */
    private DicionarioBinding(RelativeLayout rootView, Button letterButton, TextView letterText, RecyclerView recyclerView, ProgressBar loadingView, FrameLayout adContainer, FrameLayout adViewContainer) {
        this.rootView = rootView;
        this.letterButton = letterButton;
        this.letterText = letterText;
        this.recyclerView = recyclerView;
        this.loadingView = loadingView;
        this.adContainer = adContainer;
        this.adViewContainer = adViewContainer;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static DicionarioBinding inflate(LayoutInflater inflater) {
        // Detached inflate: with a null parent, the root's layout_ attributes have no parent to
        // turn them into layout params.
        return inflate(inflater, null, false);
    }

    public static DicionarioBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot false keeps the return value as the inflated root; true would return parent
        // instead.
        View root = inflater.inflate(R.layout.dicionario, parent, false);
        if (attachToParent) {
            // Throws NullPointerException when attachToParent is true with a null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    public static DicionarioBinding bind(View rootView) {
        int id;
        // The labeled block is the single exit for missing views; reaching its end means all six
        // were found.
        missingId: {
            id = R.id.letterButton;
            Button letterButton = ViewBindings.findChildViewById(rootView, id);
            if (letterButton == null) {
                break missingId;
            }

            id = R.id.letterText;
            TextView letterText = ViewBindings.findChildViewById(rootView, id);
            if (letterText == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.loadingView;
            ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.adContainer;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            id = R.id.adViewContainer;
            FrameLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (adViewContainer == null) {
                break missingId;
            }

            // ClassCastException if rootView is not a RelativeLayout.
            return new DicionarioBinding((RelativeLayout) rootView, letterButton, letterText, recyclerView, loadingView, adContainer, adViewContainer);
        }
        // E.g. if only adViewContainer is absent, the five earlier checks pass and the message
        // names id/adViewContainer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
