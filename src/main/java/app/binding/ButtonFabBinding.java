package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Views of a button, a floating action button and a list under a RelativeLayout root. It can only
 * wrap a view that already exists.
 */
public final class ButtonFabBinding {
    private final RelativeLayout rootView;
    public final Button button;
    public final FloatingActionButton screenFAB;
    public final RecyclerView screenRecycler1;

    private ButtonFabBinding(RelativeLayout rootView, Button button, FloatingActionButton screenFAB,
            RecyclerView screenRecycler1) {
        this.rootView = rootView;
        this.button = button;
        this.screenFAB = screenFAB;
        this.screenRecycler1 = screenRecycler1;
    }

    /**
     * The root must be a RelativeLayout. That cast runs last, after the button, the FAB and the
     * list have all been found.
     */
    public static ButtonFabBinding bind(View rootView) {
        int id;
        missingId: {
            id = 2131362022;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = 2131362362;
            // This is the Material FloatingActionButton. A view of any other class with this ID
            // fails the cast.
            FloatingActionButton screenFAB = ViewBindings.findChildViewById(rootView, id);
            if (screenFAB == null) {
                break missingId;
            }

            id = 2131362721;
            RecyclerView screenRecycler1 = ViewBindings.findChildViewById(rootView, id);
            if (screenRecycler1 == null) {
                break missingId;
            }

            return new ButtonFabBinding((RelativeLayout) rootView, button, screenFAB, screenRecycler1);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
