/*
 * Inflates or binds the anotacoes_new layout for a note editor. It exposes title and verse
 * TextViews, an EditText, a Spinner, and delete and share buttons under a CoordinatorLayout root.
 * bind looks up the six children by ID and reuses the root itself as snackbarAnchor. It either
 * returns a complete instance or throws naming the first missing view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import android.widget.Spinner;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * The note editor of one verse: its reference, text, note field, colour list and actions.
 */
public final class AnotacoesNewBinding {
    private final CoordinatorLayout rootView;
    /**
     * Same object as rootView, set from the root rather than found by ID, so it is non-null
     * whenever the binding exists.
     */
    public final CoordinatorLayout snackbarAnchor;
    public final TextView referenceTitle;
    public final TextView verseText;
    public final EditText noteEdit;
    public final Spinner colorList;
    public final Button deleteButton;
    public final Button shareButton;

    /**
     * Private; bind passes rootView for both of the first two parameters.
     */
    private AnotacoesNewBinding(CoordinatorLayout rootView, CoordinatorLayout snackbarAnchor, TextView referenceTitle, TextView verseText, EditText noteEdit, Spinner colorList, Button deleteButton, Button shareButton) {
        this.rootView = rootView;
        this.snackbarAnchor = snackbarAnchor;
        this.referenceTitle = referenceTitle;
        this.verseText = verseText;
        this.noteEdit = noteEdit;
        this.colorList = colorList;
        this.deleteButton = deleteButton;
        this.shareButton = shareButton;
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static AnotacoesNewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true, parent must be non-null, since the root is added to it by hand
     * after inflating.
     */
    public static AnotacoesNewBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.anotacoes_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The children are checked in the order referenceTitle, verseText, noteEdit, colorList,
     * deleteButton, shareButton. If only colorList is absent, the first three lookups succeed and
     * the error names colorList. snackbarAnchor needs no lookup because it is the root.
     */
    public static AnotacoesNewBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.referenceTitle;
            TextView referenceTitle = ViewBindings.findChildViewById(rootView, id);
            if (referenceTitle == null) {
                break missingId;
            }

            id = R.id.verseText;
            TextView verseText = ViewBindings.findChildViewById(rootView, id);
            if (verseText == null) {
                break missingId;
            }

            id = R.id.noteEdit;
            EditText noteEdit = ViewBindings.findChildViewById(rootView, id);
            if (noteEdit == null) {
                break missingId;
            }

            id = R.id.colorList;
            Spinner colorList = ViewBindings.findChildViewById(rootView, id);
            if (colorList == null) {
                break missingId;
            }

            id = R.id.deleteButton;
            Button deleteButton = ViewBindings.findChildViewById(rootView, id);
            if (deleteButton == null) {
                break missingId;
            }

            id = R.id.shareButton;
            Button shareButton = ViewBindings.findChildViewById(rootView, id);
            if (shareButton == null) {
                break missingId;
            }

            // rootView is cast to CoordinatorLayout twice, once for the private root and once for
            // snackbarAnchor, so a root of any other class throws ClassCastException here.
            return new AnotacoesNewBinding((CoordinatorLayout) rootView, (CoordinatorLayout) rootView, referenceTitle, verseText, noteEdit, colorList, deleteButton, shareButton);
        }
        // Builds the message from the ID of the view that caused the break.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
