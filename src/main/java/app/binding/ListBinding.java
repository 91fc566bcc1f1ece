/*
 * Wraps the view tree of R.layout.list, which has a LinearLayout root, and exposes that root and
 * its ListView. Both inflate overloads end in bind, which either builds the holder or throws with
 * the name of the missing view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A plain list.
 */
public final class ListBinding {
    /**
     * Holds the same object as contentLayout, because bind passes the cast root for both. It is
     * reachable only through getRoot.
     */
    private final LinearLayout rootView;
    public final LinearLayout contentLayout;
    public final ListView listView;

    private ListBinding(LinearLayout rootView, LinearLayout contentLayout, ListView listView) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.listView = listView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed so that the inflater can build layout params for the root, but
        // attachToRoot is false so that the layout's own root comes back. Attaching happens on the
        // next lines, so bind never receives the parent by mistake.
        View root = inflater.inflate(R.layout.list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ListBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.listView;
            ListView listView = ViewBindings.findChildViewById(rootView, id);
            if (listView == null) {
                break missingId;
            }

            // The root is cast to LinearLayout for both fields, so a root of any other type throws
            // ClassCastException here rather than the missing-view error.
            return new ListBinding((LinearLayout) rootView, (LinearLayout) rootView, listView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
