package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A screen whose video player the code adds at run time.
 */
public final class YouTubePlayerBinding {
    private final ConstraintLayout rootView;
    public final ConstraintLayout constraintLayout;

    private YouTubePlayerBinding(ConstraintLayout rootView, ConstraintLayout constraintLayout) {
        this.rootView = rootView;
        this.constraintLayout = constraintLayout;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static YouTubePlayerBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static YouTubePlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.you_tube_player, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static YouTubePlayerBinding bind(View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new YouTubePlayerBinding((ConstraintLayout) rootView, (ConstraintLayout) rootView);
    }
}
