/*
 * Binds the hinario_busca layout: four radio buttons and a FrameLayout container under a
 * LinearLayout root. inflate delegates to bind, which checks the five children in order and throws
 * at the first one missing, naming its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * The hymnal choice: one radio button per hymnal.
 */
public final class HinarioBuscaBinding {
    /**
     * Private root, reachable through getRoot; no public field aliases it.
     */
    private final LinearLayout rootView;
    public final RadioButton radioCc;
    public final RadioButton radioNc;
    public final RadioButton radioHcc;
    public final RadioButton radioAdv;
    public final FrameLayout adViewContainer;

    private HinarioBuscaBinding(LinearLayout rootView, RadioButton radioCc, RadioButton radioNc, RadioButton radioHcc, RadioButton radioAdv, FrameLayout adViewContainer) {
        this.rootView = rootView;
        this.radioCc = radioCc;
        this.radioNc = radioNc;
        this.radioHcc = radioHcc;
        this.radioAdv = radioAdv;
        this.adViewContainer = adViewContainer;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static HinarioBuscaBinding inflate(LayoutInflater inflater) {
        // Detached inflate with a null parent, so the root's layout_ attributes are ignored.
        return inflate(inflater, null, false);
    }

    public static HinarioBuscaBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, so root is always this layout's own top view.
        View root = inflater.inflate(R.layout.hinario_busca, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    public static HinarioBuscaBinding bind(View rootView) {
        int id;
        // The block ends either in a return with all five views or in a break with id set to the
        // missing one.
        missingId: {
            id = R.id.radioCc;
            // The lookup is by id among rootView's children; a view with this id but another class
            // makes the assignment throw ClassCastException.
            RadioButton radioCc = ViewBindings.findChildViewById(rootView, id);
            if (radioCc == null) {
                break missingId;
            }

            id = R.id.radioNc;
            RadioButton radioNc = ViewBindings.findChildViewById(rootView, id);
            if (radioNc == null) {
                break missingId;
            }

            id = R.id.radioHcc;
            RadioButton radioHcc = ViewBindings.findChildViewById(rootView, id);
            if (radioHcc == null) {
                break missingId;
            }

            id = R.id.radioAdv;
            RadioButton radioAdv = ViewBindings.findChildViewById(rootView, id);
            if (radioAdv == null) {
                break missingId;
            }

            id = R.id.adViewContainer;
            FrameLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
            if (adViewContainer == null) {
                break missingId;
            }

            // ClassCastException if the root is not a LinearLayout.
            return new HinarioBuscaBinding((LinearLayout) rootView, radioCc, radioNc, radioHcc, radioAdv, adViewContainer);
        }
        // E.g. a layout without radioAdv passes the first three checks and reports id/radioAdv.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
