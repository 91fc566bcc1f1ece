package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A list of note cards with an ad container.
 */
public final class CardNoteBinding {
    private final LinearLayout rootView;
    public final RecyclerView cardList;
    public final FrameLayout adContainer;

    private CardNoteBinding(LinearLayout rootView, RecyclerView cardList, FrameLayout adContainer) {
        this.rootView = rootView;
        this.cardList = cardList;
        this.adContainer = adContainer;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static CardNoteBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CardNoteBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.card_note, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CardNoteBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.cardList;
            RecyclerView cardList = ViewBindings.findChildViewById(rootView, id);
            if (cardList == null) {
                break missingId;
            }

            id = R.id.adContainer;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            return new CardNoteBinding((LinearLayout) rootView, cardList, adContainer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
