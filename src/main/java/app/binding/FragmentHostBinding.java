/*
 * Binds a RelativeLayout root that holds a frame and a FragmentContainerView, either from a view
 * tree the caller already has or through inflate, which inflates the host layout and passes its
 * root to bind. Both children are required; the first one whose lookup returns null ends binding
 * with a NullPointerException naming its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.pelnevio.bibleoffline_pt_ra.R;

public final class FragmentHostBinding {
    private final RelativeLayout rootView;
    public final FrameLayout activityFrame;
    public final RelativeLayout relativeLayout;
    public final FragmentContainerView fragmentContainer;

    private FragmentHostBinding(RelativeLayout rootView, FrameLayout activityFrame, RelativeLayout relativeLayout,
            FragmentContainerView fragmentContainer) {
        this.rootView = rootView;
        this.activityFrame = activityFrame;
        this.relativeLayout = relativeLayout;
        this.fragmentContainer = fragmentContainer;
    }

    public static FragmentHostBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.frame_container;
            FrameLayout activityFrame = ViewBindings.findChildViewById(rootView, id);
            if (activityFrame == null) {
                break missingId;
            }

            // The root itself becomes relativeLayout, so that field and getRoot return one object;
            // the cast fails with ClassCastException for another root type, but only after the
            // frame lookup passes.
            RelativeLayout relativeLayout = (RelativeLayout) rootView;

            id = R.id.fragment_container;
            FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
            if (fragmentContainer == null) {
                break missingId;
            }

            return new FragmentHostBinding(relativeLayout, activityFrame, relativeLayout, fragmentContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static FragmentHostBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so the returned view is the layout root; parent is used for
     * layout params and, when attachToParent is true, must be non-null for addView.
     */
    public static FragmentHostBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_host, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
