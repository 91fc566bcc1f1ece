/*
 * Ties the one-row text_item layout to a typed field for its message text. inflate creates the
 * row, and bind checks that the text view is present before wrapping it together with the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A row of one text.
 */
public final class TextItemBinding {
    private final LinearLayout rootView;
    public final TextView messageText;

    private TextItemBinding(LinearLayout rootView, TextView messageText) {
        this.rootView = rootView;
        this.messageText = messageText;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static TextItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static TextItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With the one-argument overload, parent is null and nothing is attached. With a parent,
        // the row takes layout params from it but is added only when attachToParent is true.
        View root = inflater.inflate(R.layout.text_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static TextItemBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            // Reached only when messageText was found. The root must be a LinearLayout for the
            // cast to succeed.
            return new TextItemBinding((LinearLayout) rootView, messageText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
