/*
 * Inflates or binds the activity_video_plano layout and exposes a thumbnail ImageView, an
 * ImageButton, a Material FloatingActionButton and a FrameLayout under a RelativeLayout root.
 * inflate creates the tree and then calls bind. bind resolves each child by ID in order and fails
 * fast with a NullPointerException that names the first child it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.viewbinding.ViewBindings;
import app.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A video thumbnail with play and next buttons.
 */
public final class ActivityVideoPlanoBinding {
    private final RelativeLayout rootView;
    public final ImageView videoThumbnail;
    public final ImageButton playButton;
    /**
     * Typed as the Material FloatingActionButton, unlike the plain ImageButton above it, so the
     * layout must declare that class for this ID.
     */
    public final FloatingActionButton nextButton;
    public final FrameLayout adContainer;

    /**
     * Private; instances come only from bind, which passes views it has already checked for null.
     */
    private ActivityVideoPlanoBinding(RelativeLayout rootView, ImageView videoThumbnail, ImageButton playButton, FloatingActionButton nextButton, FrameLayout adContainer) {
        this.rootView = rootView;
        this.videoThumbnail = videoThumbnail;
        this.playButton = playButton;
        this.nextButton = nextButton;
        this.adContainer = adContainer;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityVideoPlanoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent is used for layout params even when not attaching; a null parent is allowed only
     * with attachToParent false.
     */
    public static ActivityVideoPlanoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_video_plano, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * findChildViewById returns a generic type, so a view that exists under the right ID but has
     * another class makes the assignment throw ClassCastException rather than break. A view that
     * is absent gives null and leaves the block with id set to its ID.
     */
    public static ActivityVideoPlanoBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.videoThumbnail;
            ImageView videoThumbnail = ViewBindings.findChildViewById(rootView, id);
            if (videoThumbnail == null) {
                break missingId;
            }

            id = R.id.playButton;
            ImageButton playButton = ViewBindings.findChildViewById(rootView, id);
            if (playButton == null) {
                break missingId;
            }

            id = R.id.nextButton;
            FloatingActionButton nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = R.id.adContainer;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            return new ActivityVideoPlanoBinding((RelativeLayout) rootView, videoThumbnail, playButton, nextButton, adContainer);
        }
        // Turns the ID left by the failing step into its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
