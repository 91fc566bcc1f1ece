/*
 * Holds typed references to a button, a floating action button and a RecyclerView under one
 * RelativeLayout root. bind takes a view tree that is already inflated, looks up each child by id
 * once and stores the results in final fields. The first child that is not found stops the lookup
 * with a NullPointerException that names its resource.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnevio.bibleoffline_pt_ra.R;

public final class ButtonFabBinding {
    private final RelativeLayout rootView;
    public final Button buttonAction;
    public final FloatingActionButton fabAction;
    public final RecyclerView recyclerList;

    private ButtonFabBinding(RelativeLayout rootView, Button buttonAction, FloatingActionButton fabAction,
            RecyclerView recyclerList) {
        this.rootView = rootView;
        this.buttonAction = buttonAction;
        this.fabAction = fabAction;
        this.recyclerList = recyclerList;
    }

    public static ButtonFabBinding bind(View rootView) {
        // Holds the id of the lookup in progress, so after a break it names the view that was not
        // found.
        int id;
        missingId: {
            id = R.id.button_action;
            Button buttonAction = ViewBindings.findChildViewById(rootView, id);
            if (buttonAction == null) {
                break missingId;
            }

            id = R.id.fab_action;
            FloatingActionButton fabAction = ViewBindings.findChildViewById(rootView, id);
            if (fabAction == null) {
                break missingId;
            }

            id = R.id.recycler_list;
            RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
            if (recyclerList == null) {
                break missingId;
            }

            // The root is cast only here, after all three lookups pass, so a root of another type
            // fails with ClassCastException only when every child exists.
            return new ButtonFabBinding((RelativeLayout) rootView, buttonAction, fabAction, recyclerList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
