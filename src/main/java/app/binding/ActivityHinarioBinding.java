/*
 * Inflates or binds the activity_hinario layout, whose RelativeLayout root holds two nested
 * LinearLayouts, previous and next buttons, and a FrameLayout. inflate creates the tree and hands
 * it to bind. bind finds the five children in order and builds an immutable instance, or throws a
 * NullPointerException naming the first child it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A hymn text with previous and next buttons.
 */
public final class ActivityHinarioBinding {
    private final RelativeLayout rootView;
    public final LinearLayout mainLayout;
    public final LinearLayout textLayout;
    public final Button previousButton;
    public final Button nextButton;
    public final FrameLayout adContainer;

    /**
     * Private; bind is the only caller and passes only views it has already checked for null.
     */
    private ActivityHinarioBinding(RelativeLayout rootView, LinearLayout mainLayout, LinearLayout textLayout, Button previousButton, Button nextButton, FrameLayout adContainer) {
        this.rootView = rootView;
        this.mainLayout = mainLayout;
        this.textLayout = textLayout;
        this.previousButton = previousButton;
        this.nextButton = nextButton;
        this.adContainer = adContainer;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static ActivityHinarioBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, then adds the root to parent by hand if asked. Passing
     * attachToParent true with a null parent makes addView throw.
     */
    public static ActivityHinarioBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_hinario, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The lookup order is mainLayout, textLayout, previousButton, nextButton, then adContainer.
     * With textLayout missing, only mainLayout is found before the break, and the error names
     * textLayout. The lookup searches rootView's descendants, not rootView itself.
     */
    public static ActivityHinarioBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.mainLayout;
            LinearLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
            if (mainLayout == null) {
                break missingId;
            }

            id = R.id.textLayout;
            LinearLayout textLayout = ViewBindings.findChildViewById(rootView, id);
            if (textLayout == null) {
                break missingId;
            }

            id = R.id.previousButton;
            Button previousButton = ViewBindings.findChildViewById(rootView, id);
            if (previousButton == null) {
                break missingId;
            }

            id = R.id.nextButton;
            Button nextButton = ViewBindings.findChildViewById(rootView, id);
            if (nextButton == null) {
                break missingId;
            }

            id = R.id.adContainer;
            FrameLayout adContainer = ViewBindings.findChildViewById(rootView, id);
            if (adContainer == null) {
                break missingId;
            }

            // Cast succeeds only when the layout's root element is a RelativeLayout.
            return new ActivityHinarioBinding((RelativeLayout) rootView, mainLayout, textLayout, previousButton, nextButton, adContainer);
        }
        // id is still set from the step that broke out, so the resource name matches the missing
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
