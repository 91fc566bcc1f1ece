/*
 * Binds a CardView item layout with four text views: title, date, body and footer. inflate creates
 * the layout under a given parent and calls bind, which casts the root and then looks up each text
 * view by id in order, failing with a NullPointerException that names the first id not found.
 * inflate takes the parent whose layout params the card uses, even when it does not attach.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.pelnevio.bibleoffline_pt_ra.R;

public final class ItemCardTextBinding {
    private final CardView rootView;
    public final CardView cardView;
    public final TextView textTitle;
    public final TextView textDate;
    public final TextView textBody;
    public final TextView textFooter;

    private ItemCardTextBinding(CardView rootView, CardView cardView, TextView textTitle, TextView textDate,
            TextView textBody, TextView textFooter) {
        this.rootView = rootView;
        this.cardView = cardView;
        this.textTitle = textTitle;
        this.textDate = textDate;
        this.textBody = textBody;
        this.textFooter = textFooter;
    }

    public static ItemCardTextBinding bind(View rootView) {
        // id has no initial value; each break follows an assignment, which Java's
        // definite-assignment rule requires for the use after the block.
        int id;
        missingId: {
            // The cast comes before any lookup, so a root that is not a CardView fails with
            // ClassCastException even if every text view is present.
            CardView cardView = (CardView) rootView;

            id = R.id.text_title;
            TextView textTitle = ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            id = R.id.text_date;
            TextView textDate = ViewBindings.findChildViewById(rootView, id);
            if (textDate == null) {
                break missingId;
            }

            id = R.id.text_body;
            TextView textBody = ViewBindings.findChildViewById(rootView, id);
            if (textBody == null) {
                break missingId;
            }

            id = R.id.text_footer;
            TextView textFooter = ViewBindings.findChildViewById(rootView, id);
            if (textFooter == null) {
                break missingId;
            }

            // cardView and the cast root are one object, so the public cardView field and getRoot
            // return the same view.
            return new ItemCardTextBinding((CardView) rootView, cardView, textTitle, textDate, textBody, textFooter);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ItemCardTextBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_card_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public CardView getRoot() {
        return rootView;
    }
}
