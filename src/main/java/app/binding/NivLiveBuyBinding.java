/*
 * Builds a holder for the R.layout.niv_live_buy tree: the root LinearLayout plus a TextView and
 * three Buttons found beneath it. inflate creates the tree, optionally adds it to a parent, and
 * then hands it to bind. bind can also wrap a tree that was inflated elsewhere. A holder is
 * created only when all four child views are present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A product with listen, buy and checkout buttons.
 */
public final class NivLiveBuyBinding {
    private final LinearLayout rootView;
    /**
     * This is the root itself, not a view found by id, so it is set whenever the holder exists.
     */
    public final LinearLayout contentLayout;
    public final TextView productText;
    public final Button listenButton;
    public final Button buyButton;
    public final Button checkoutButton;

    private NivLiveBuyBinding(LinearLayout rootView, LinearLayout contentLayout, TextView productText, Button listenButton, Button buyButton, Button checkoutButton) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.productText = productText;
        this.listenButton = listenButton;
        this.buyButton = buyButton;
        this.checkoutButton = checkoutButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static NivLiveBuyBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, because addView is called on it
     * directly. The one-argument overload passes false, so a null parent is fine there.
     */
    public static NivLiveBuyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.niv_live_buy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Looks up the children in a fixed order inside a labelled block. The first null result breaks
     * out, and since id still holds the id just tried, the message names that view. For example,
     * if productText is present and listenButton is absent, the message names listenButton and
     * buyButton is never searched.
     */
    public static NivLiveBuyBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.productText;
            TextView productText = ViewBindings.findChildViewById(rootView, id);
            if (productText == null) {
                break missingId;
            }

            id = R.id.listenButton;
            Button listenButton = ViewBindings.findChildViewById(rootView, id);
            if (listenButton == null) {
                break missingId;
            }

            id = R.id.buyButton;
            Button buyButton = ViewBindings.findChildViewById(rootView, id);
            if (buyButton == null) {
                break missingId;
            }

            id = R.id.checkoutButton;
            Button checkoutButton = ViewBindings.findChildViewById(rootView, id);
            if (checkoutButton == null) {
                break missingId;
            }

            // This point is reached only after all four lookups returned views, so none of the
            // fields is null in a constructed holder.
            return new NivLiveBuyBinding((LinearLayout) rootView, (LinearLayout) rootView, productText, listenButton, buyButton, checkoutButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
