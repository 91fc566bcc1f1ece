/*
 * Binds the nine named children of the check_plano layout to typed fields. inflate builds the view
 * tree from the layout and delegates to bind, and bind can also be called on a root that already
 * exists. Views are looked up in declaration order. The first one not found stops the process with
 * a NullPointerException naming its resource id, so no partly filled binding is ever returned.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * The progress of a reading plan and its days.
 */
public final class CheckPlanoBinding {
    /**
     * Exposed only through getRoot, with no public field aliasing it.
     */
    private final LinearLayout rootView;
    public final TextView titleText;
    public final TextView statusText;
    public final TextView progressText;
    public final ProgressBar progressBar;
    public final TextView startDateText;
    public final TextView endDateText;
    public final Button resetButton;
    public final Button selectDayButton;
    public final RecyclerView recyclerView;

    private CheckPlanoBinding(LinearLayout rootView, TextView titleText, TextView statusText, TextView progressText, ProgressBar progressBar, TextView startDateText, TextView endDateText, Button resetButton, Button selectDayButton, RecyclerView recyclerView) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.statusText = statusText;
        this.progressText = progressText;
        this.progressBar = progressBar;
        this.startDateText = startDateText;
        this.endDateText = endDateText;
        this.resetButton = resetButton;
        this.selectDayButton = selectDayButton;
        this.recyclerView = recyclerView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static CheckPlanoBinding inflate(LayoutInflater inflater) {
        // Passing null as parent means the root's layout_ width, height and margin attributes are
        // not applied, since there is no parent to build layout params from.
        return inflate(inflater, null, false);
    }

    public static CheckPlanoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is held false so the call returns the inflated root itself; attaching, when
        // asked for, is done separately below.
        View root = inflater.inflate(R.layout.check_plano, parent, false);
        if (attachToParent) {
            // Throws NullPointerException if attachToParent is true but parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    public static CheckPlanoBinding bind(View rootView) {
        int id;
        // The labeled block acts as a single exit: any failed lookup breaks out to the error code
        // below, with id set to the view whose lookup failed.
        missingId: {
            id = R.id.titleText;
            // findChildViewById returns null when no child has this id; a view with this id but
            // another class makes the assignment throw ClassCastException.
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.statusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.progressText;
            TextView progressText = ViewBindings.findChildViewById(rootView, id);
            if (progressText == null) {
                break missingId;
            }

            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.startDateText;
            TextView startDateText = ViewBindings.findChildViewById(rootView, id);
            if (startDateText == null) {
                break missingId;
            }

            id = R.id.endDateText;
            TextView endDateText = ViewBindings.findChildViewById(rootView, id);
            if (endDateText == null) {
                break missingId;
            }

            id = R.id.resetButton;
            Button resetButton = ViewBindings.findChildViewById(rootView, id);
            if (resetButton == null) {
                break missingId;
            }

            id = R.id.selectDayButton;
            Button selectDayButton = ViewBindings.findChildViewById(rootView, id);
            if (selectDayButton == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // Fails with ClassCastException if rootView is not a LinearLayout, for example when
            // bind is handed the root of another layout.
            return new CheckPlanoBinding((LinearLayout) rootView, titleText, statusText, progressText, progressBar, startDateText, endDateText, resetButton, selectDayButton, recyclerView);
        }
        // getResourceName turns the int id into its full name, e.g. ending in id/recyclerView when
        // only the list is missing; it throws Resources.NotFoundException if the id is unknown to
        // these resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
