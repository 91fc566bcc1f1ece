/*
 * Binds a ConstraintLayout screen that holds a frame and a RecyclerView. inflate creates the
 * layout and passes its root to bind, which finds both children by id, frame first, and throws a
 * NullPointerException naming the first id not found; the root is cast to ConstraintLayout only
 * after both are found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.pelnevio.bibleoffline_pt_ra.R;

public final class RecyclerScreenBinding {
    private final ConstraintLayout rootView;
    public final FrameLayout frameContainer;
    public final RecyclerView recyclerList;

    private RecyclerScreenBinding(ConstraintLayout rootView, FrameLayout frameContainer, RecyclerView recyclerList) {
        this.rootView = rootView;
        this.frameContainer = frameContainer;
        this.recyclerList = recyclerList;
    }

    public static RecyclerScreenBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.frame_container;
            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }

            // The list is looked up by R.id.screen_recycler, not by an id matching the field name
            // recyclerList.
            id = R.id.screen_recycler;
            RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
            if (recyclerList == null) {
                break missingId;
            }

            return new RecyclerScreenBinding((ConstraintLayout) rootView, frameContainer, recyclerList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static RecyclerScreenBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating with attachToRoot false returns the layout root itself; attaching, when requested,
     * is a separate addView call that needs a non-null parent.
     */
    public static RecyclerScreenBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.recycler_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
