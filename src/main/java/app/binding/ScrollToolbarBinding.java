/*
 * Ties the scroll_toolbar layout to typed fields. inflate builds the tree and passes its root to
 * bind, which finds the subtitle, the three buttons and the ad frame by id, in that order, and
 * stops at the first one missing. getRoot returns the tree to show, and the fields give callers
 * direct access to those views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A text with three action buttons and an ad frame.
 */
public final class ScrollToolbarBinding {
    private final LinearLayout rootView;
    /**
     * Not a separate child: bind passes the same root view for both rootView and rootLayout, so
     * the two fields hold one object.
     */
    public final LinearLayout rootLayout;
    public final TextView subtitleText;
    public final Button firstButton;
    public final Button secondButton;
    public final Button thirdButton;
    public final FrameLayout frameLayout;

    private ScrollToolbarBinding(LinearLayout rootView, LinearLayout rootLayout, TextView subtitleText, Button firstButton, Button secondButton, Button thirdButton, FrameLayout frameLayout) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.subtitleText = subtitleText;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.frameLayout = frameLayout;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ScrollToolbarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ScrollToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches the tree itself. When attachToParent is true the tree is
        // added to parent afterwards, so parent must then be non-null.
        View root = inflater.inflate(R.layout.scroll_toolbar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ScrollToolbarBinding bind(View rootView) {
        int id;
        // On each break, id still holds the id just looked up, so the exception names the first
        // absent view in the order subtitle, first button, second button, third button, frame.
        // Views after that one are not searched.
        missingId: {
            id = R.id.subtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.firstButton;
            Button firstButton = ViewBindings.findChildViewById(rootView, id);
            if (firstButton == null) {
                break missingId;
            }

            id = R.id.secondButton;
            Button secondButton = ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            id = R.id.thirdButton;
            Button thirdButton = ViewBindings.findChildViewById(rootView, id);
            if (thirdButton == null) {
                break missingId;
            }

            id = R.id.frameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            // Both casts assume the layout's root is a LinearLayout. Any other root type throws
            // ClassCastException here, after all five lookups have succeeded.
            return new ScrollToolbarBinding((LinearLayout) rootView, (LinearLayout) rootView, subtitleText, firstButton, secondButton, thirdButton, frameLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
