/*
 * Holds typed references to the views of the check_item layout so callers do not repeat lookups.
 * Either inflate overload builds the layout and hands its root to bind, which finds the three
 * required children and throws a NullPointerException naming the first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A row with a header, a book name and a check box.
 */
public final class CheckItemBinding {
    private final LinearLayout rootView;
    /**
     * Same object as rootView, because bind passes the cast root for both.
     */
    public final LinearLayout rowLayout;
    public final TextView header;
    public final TextView textViewBook;
    public final CheckBox checkBox;

    private CheckItemBinding(LinearLayout rootView, LinearLayout rowLayout, TextView header, TextView textViewBook, CheckBox checkBox) {
        this.rootView = rootView;
        this.rowLayout = rowLayout;
        this.header = header;
        this.textViewBook = textViewBook;
        this.checkBox = checkBox;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static CheckItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CheckItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, inflate returns the new root rather than parent, while a
        // non-null parent still supplies its layout params.
        View root = inflater.inflate(R.layout.check_item, parent, false);
        if (attachToParent) {
            // parent must be non-null here; the one-argument overload passes null with false and
            // so never reaches this line.
            parent.addView(root);
        }
        return bind(root);
    }

    public static CheckItemBinding bind(View rootView) {
        int id;
        // Each lookup sets id first, so a break leaves id naming the missing view and checking
        // stops at the first gap.
        missingId: {
            id = R.id.header;
            TextView header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.textViewBook;
            TextView textViewBook = ViewBindings.findChildViewById(rootView, id);
            if (textViewBook == null) {
                break missingId;
            }

            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            return new CheckItemBinding((LinearLayout) rootView, (LinearLayout) rootView, header, textViewBook, checkBox);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
