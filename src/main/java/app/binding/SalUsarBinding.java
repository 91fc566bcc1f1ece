/*
 * Ties the views of the sal_usar layout to typed fields. inflate builds the view tree and hands
 * its root to bind, which looks up each required child by id and throws as soon as one is absent.
 * Callers show the tree through getRoot and reach the title, player and button text through the
 * public fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import app.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * A title, a video player and a text.
 */
public final class SalUsarBinding {
    private final LinearLayout rootView;
    public final TextView titleText;
    public final YouTubePlayerView youtubePlayerView;
    public final TextView buttonText;

    private SalUsarBinding(LinearLayout rootView, TextView titleText, YouTubePlayerView youtubePlayerView, TextView buttonText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.youtubePlayerView = youtubePlayerView;
        this.buttonText = buttonText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static SalUsarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SalUsarBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent lets the inflater size the root from the parent's layout params, while
        // false keeps the root unattached. Because the root is added to parent by hand afterwards,
        // attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.sal_usar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SalUsarBinding bind(View rootView) {
        int id;
        // id is reassigned before each lookup, so after a break it holds the first missing view's
        // id, and that id's resource name goes into the exception message. For example, if
        // youtubePlayerView is absent, titleText was already found and buttonText is never
        // searched.
        missingId: {
            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.youtubePlayerView;
            YouTubePlayerView youtubePlayerView = ViewBindings.findChildViewById(rootView, id);
            if (youtubePlayerView == null) {
                break missingId;
            }

            id = R.id.buttonText;
            TextView buttonText = ViewBindings.findChildViewById(rootView, id);
            if (buttonText == null) {
                break missingId;
            }

            return new SalUsarBinding((LinearLayout) rootView, titleText, youtubePlayerView, buttonText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
