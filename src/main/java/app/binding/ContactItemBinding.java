/*
 * Wraps the contact_item layout in typed fields for a row with an image and two texts. inflate
 * delegates to bind, which requires all three children and throws naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A row with a background image, a title and a description.
 */
public final class ContactItemBinding {
    private final LinearLayout rootView;
    /**
     * Alias of the root, because bind passes the same cast view for rootView and rowLayout.
     */
    public final LinearLayout rowLayout;
    public final ImageView imageFundo;
    public final TextView stringTitulo;
    public final TextView stringDescricao;

    private ContactItemBinding(LinearLayout rootView, LinearLayout rowLayout, ImageView imageFundo, TextView stringTitulo, TextView stringDescricao) {
        this.rootView = rootView;
        this.rowLayout = rowLayout;
        this.imageFundo = imageFundo;
        this.stringTitulo = stringTitulo;
        this.stringDescricao = stringDescricao;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ContactItemBinding inflate(LayoutInflater inflater) {
        // Produces a detached row whose root layout_ attributes are ignored, because no parent is
        // given.
        return inflate(inflater, null, false);
    }

    public static ContactItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Held false so root is the inflated view itself rather than parent.
        View root = inflater.inflate(R.layout.contact_item, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ContactItemBinding bind(View rootView) {
        int id;
        // Checks run imageFundo, then stringTitulo, then stringDescricao; the first null breaks
        // here with id pointing at that view.
        missingId: {
            id = R.id.imageFundo;
            ImageView imageFundo = ViewBindings.findChildViewById(rootView, id);
            if (imageFundo == null) {
                break missingId;
            }

            id = R.id.stringTitulo;
            TextView stringTitulo = ViewBindings.findChildViewById(rootView, id);
            if (stringTitulo == null) {
                break missingId;
            }

            id = R.id.stringDescricao;
            TextView stringDescricao = ViewBindings.findChildViewById(rootView, id);
            if (stringDescricao == null) {
                break missingId;
            }

            // ClassCastException if the root is not a LinearLayout.
            return new ContactItemBinding((LinearLayout) rootView, (LinearLayout) rootView, imageFundo, stringTitulo, stringDescricao);
        }
        // getResourceName throws Resources.NotFoundException if id is not among these resources,
        // in place of the NullPointerException below.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
