/*
 * Binds a CardView item with two images and two text views. inflate builds the layout with the
 * caller's parent for layout params, optionally attaches it and passes the root to bind. bind
 * casts the root to CardView first, then finds image_left, image_right and the title and subtitle
 * by id, stopping at the first absent one with a NullPointerException that names it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.pelnevio.bibleoffline_pt_ra.R;

public final class ItemImageCardBinding {
    private final CardView rootView;
    public final CardView cardView;
    public final ImageView imageLeft;
    public final ImageView imageRight;
    public final TextView textTitle;
    public final TextView textSubtitle;

    private ItemImageCardBinding(CardView rootView, CardView cardView, ImageView imageLeft, ImageView imageRight,
            TextView textTitle, TextView textSubtitle) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.imageLeft = imageLeft;
        this.imageRight = imageRight;
        this.textTitle = textTitle;
        this.textSubtitle = textSubtitle;
    }

    public static ItemImageCardBinding bind(View rootView) {
        int id;
        missingId: {
            // Cast before the lookups, so a non-CardView root throws ClassCastException before any
            // id is checked; the result doubles as the public cardView field.
            CardView cardView = (CardView) rootView;

            id = R.id.image_left;
            ImageView imageLeft = ViewBindings.findChildViewById(rootView, id);
            if (imageLeft == null) {
                break missingId;
            }

            id = R.id.image_right;
            ImageView imageRight = ViewBindings.findChildViewById(rootView, id);
            if (imageRight == null) {
                break missingId;
            }

            id = R.id.item_image_title;
            TextView textTitle = ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            id = R.id.item_image_subtitle;
            TextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textSubtitle == null) {
                break missingId;
            }

            return new ItemImageCardBinding((CardView) rootView, cardView, imageLeft, imageRight, textTitle,
                    textSubtitle);
        }
        // Resolves the saved id into its resource name for the message, for example
        // R.id.image_right when the left image was found but the right was not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ItemImageCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_image_card, parent, false);
        // Added only after inflation with attachToRoot false, so the view passed to bind is the
        // card itself, not parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public CardView getRoot() {
        return rootView;
    }
}
