/*
 * Inflates or binds the button_list layout: two divider Views, a FrameLayout, a RecyclerView and
 * two Buttons under a LinearLayout root. Four of the views are final fields set in the
 * constructor. The two buttons are required by bind but are stored in public non-final fields
 * after construction. Any missing child stops bind with a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A list between two dividers, with a frame for an ad.
 */
public final class ButtonListBinding {
    private final LinearLayout rootView;
    /**
     * Looked up as a plain View, so any view class is accepted under this ID.
     */
    public final View topDivider;
    public final FrameLayout frameLayout;
    public final RecyclerView recyclerView;
    public final View bottomDivider;

    /**
     * Takes only four children; bind fills firstButton and secondButton itself right after calling
     * this constructor.
     */
    private ButtonListBinding(LinearLayout rootView, View topDivider, FrameLayout frameLayout, RecyclerView recyclerView, View bottomDivider) {
        this.rootView = rootView;
        this.topDivider = topDivider;
        this.frameLayout = frameLayout;
        this.recyclerView = recyclerView;
        this.bottomDivider = bottomDivider;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ButtonListBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching, then adds the root to parent only when asked; parent must then
     * be non-null.
     */
    public static ButtonListBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.button_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Six lookups run in the order topDivider, frameLayout, recyclerView, bottomDivider,
     * firstButton, secondButton. Both buttons are checked before the object is created. So a
     * layout without secondButton throws instead of yielding a binding with a null button field.
     */
    public static ButtonListBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.topDivider;
            View topDivider = ViewBindings.findChildViewById(rootView, id);
            if (topDivider == null) {
                break missingId;
            }

            id = R.id.frameLayout;
            FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
            if (frameLayout == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.bottomDivider;
            View bottomDivider = ViewBindings.findChildViewById(rootView, id);
            if (bottomDivider == null) {
                break missingId;
            }

            id = R.id.firstButton;
            Button firstButton = ViewBindings.findChildViewById(rootView, id);
            if (firstButton == null) {
                break missingId;
            }

            id = R.id.secondButton;
            Button secondButton = ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            // The buttons are assigned after construction because the constructor has no
            // parameters for them.
            ButtonListBinding binding = new ButtonListBinding((LinearLayout) rootView, topDivider, frameLayout, recyclerView, bottomDivider);
            binding.firstButton = firstButton;
            binding.secondButton = secondButton;
            return binding;
        }
        // id still holds the ID from the step that broke out, which may be one of the two buttons.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Set by bind to a checked non-null Button; being public and non-final, other code can replace
     * or clear it afterwards.
     */
    public Button firstButton;
    public Button secondButton;
}
