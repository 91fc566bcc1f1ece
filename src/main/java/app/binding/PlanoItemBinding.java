/*
 * Wraps one R.layout.plano_item row: a LinearLayout root holding a TextView and a CheckBox.
 * inflate creates the row and optionally attaches it to a parent. bind resolves both children, or
 * throws on the first one that is missing.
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
 * A plan day row: its label and a check box.
 */
public final class PlanoItemBinding {
    private final LinearLayout rootView;
    /**
     * The same object as the private rootView, exposed publicly under this name rather than found
     * by id.
     */
    public final LinearLayout rowLayout;
    public final TextView dayText;
    /**
     * The checked state lives in the view. The holder stores only the reference and sets no
     * listener.
     */
    public final CheckBox checkBox;

    private PlanoItemBinding(LinearLayout rootView, LinearLayout rowLayout, TextView dayText, CheckBox checkBox) {
        this.rootView = rootView;
        this.rowLayout = rowLayout;
        this.dayText = dayText;
        this.checkBox = checkBox;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static PlanoItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Passing a parent with attachToParent false gives the row layout params from that parent
     * while leaving it unattached. With true, the parent must be non-null.
     */
    public static PlanoItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.plano_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * dayText is checked before checkBox, so when both are missing the exception names dayText
     * only.
     */
    public static PlanoItemBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.dayText;
            TextView dayText = ViewBindings.findChildViewById(rootView, id);
            if (dayText == null) {
                break missingId;
            }

            id = R.id.checkBox;
            CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            return new PlanoItemBinding((LinearLayout) rootView, (LinearLayout) rootView, dayText, checkBox);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
