/*
 * Ties the you_tube_player layout to typed fields, but bind checks only that the root is non-null.
 * The constructor fetches the two linear layouts, the player view, the frame and the button with
 * findViewById, so each of those fields is null whenever the layout lacks that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A screen whose video player the code adds at run time.
 */
public final class YouTubePlayerBinding {
    private final ConstraintLayout rootView;
    /**
     * Same object as rootView, because bind passes the one root for both parameters.
     */
    public final ConstraintLayout constraintLayout;
    public final LinearLayout linearLayout1;
    public final LinearLayout linearLayout2;
    public final YouTubePlayerView youtubePlayerView;
    public final FrameLayout frameLayout1;
    public final Button button;

    private YouTubePlayerBinding(ConstraintLayout rootView, ConstraintLayout constraintLayout) {
        this.rootView = rootView;
        this.constraintLayout = constraintLayout;
        // No null check follows these lookups, so code that reads these fields must handle null
        // itself.
        this.linearLayout1 = rootView.findViewById(R.id.linearLayout1);
        this.linearLayout2 = rootView.findViewById(R.id.linearLayout2);
        this.youtubePlayerView = rootView.findViewById(R.id.youtubePlayerView);
        this.frameLayout1 = rootView.findViewById(R.id.frameLayout1);
        this.button = rootView.findViewById(R.id.button);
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
        // Both casts require a ConstraintLayout root; a root of any other type throws
        // ClassCastException.
        return new YouTubePlayerBinding((ConstraintLayout) rootView, (ConstraintLayout) rootView);
    }
}
