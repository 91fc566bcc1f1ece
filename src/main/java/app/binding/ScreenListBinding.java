/*
 * Binds a ConstraintLayout screen with a frame, a RecyclerView and a text view, which bind looks
 * up by id in that order. Each must be present; the first missing one ends binding with a
 * NullPointerException naming its id, and the root is cast only once all three are found. Both
 * inflate overloads create the layout and delegate to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.pelnevio.bibleoffline_pt_ra.R;

public final class ScreenListBinding {
    private final ConstraintLayout rootView;
    public final FrameLayout frameContainer;
    public final RecyclerView recyclerList;
    public final TextView screenTxt;

    private ScreenListBinding(ConstraintLayout rootView, FrameLayout frameContainer, RecyclerView recyclerList,
            TextView screenTxt) {
        this.rootView = rootView;
        this.frameContainer = frameContainer;
        this.recyclerList = recyclerList;
        this.screenTxt = screenTxt;
    }

    public static ScreenListBinding bind(View rootView) {
        // After a break this holds the failing id; for example, with the frame and list present
        // but no text view, it is R.id.screen_txt.
        int id;
        missingId: {
            id = R.id.frame_container;
            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }

            id = R.id.screen_list_recycler;
            RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
            if (recyclerList == null) {
                break missingId;
            }

            id = R.id.screen_txt;
            TextView screenTxt = ViewBindings.findChildViewById(rootView, id);
            if (screenTxt == null) {
                break missingId;
            }

            return new ScreenListBinding((ConstraintLayout) rootView, frameContainer, recyclerList, screenTxt);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ScreenListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent supplies layout params without receiving the root during inflation; it must be
     * non-null when attachToParent is true, since addView is then called on it.
     */
    public static ScreenListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.screen_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
