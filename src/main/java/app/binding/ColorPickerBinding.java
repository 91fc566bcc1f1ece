/*
 * Binds the color_picker layout to fields, with a ColorPickerView alongside plain widgets.
 * Inflation routes through bind, which resolves six children in order and reports the first absent
 * one by name in a NullPointerException. parentLayout is simply the root itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import com.pelnevio.bibleoffline_pt_ra.android.resources.ColorPickerView;
import app.R;

/**
 * A colour picker with its value, a choice list and two buttons.
 */
public final class ColorPickerBinding {
    private final LinearLayout rootView;
    public final LinearLayout parentLayout;
    public final TextView titleText;
    /**
     * The layout must declare this class or a subclass under colorPickerView, otherwise the
     * assignment in bind throws ClassCastException.
     */
    public final ColorPickerView colorPickerView;
    public final TextView valueText;
    public final Spinner spinner;
    public final Button primaryButton;
    public final Button secondaryButton;

    private ColorPickerBinding(LinearLayout rootView, LinearLayout parentLayout, TextView titleText, ColorPickerView colorPickerView, TextView valueText, Spinner spinner, Button primaryButton, Button secondaryButton) {
        this.rootView = rootView;
        this.parentLayout = parentLayout;
        this.titleText = titleText;
        this.colorPickerView = colorPickerView;
        this.valueText = valueText;
        this.spinner = spinner;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ColorPickerBinding inflate(LayoutInflater inflater) {
        // With a null parent the inflater has no container to create layout params from, so the
        // root's layout_ attributes are dropped.
        return inflate(inflater, null, false);
    }

    public static ColorPickerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates with attaching off so the root, not parent, comes back; attaching is then done
        // by hand.
        View root = inflater.inflate(R.layout.color_picker, parent, false);
        if (attachToParent) {
            // NullPointerException if attachToParent is true and parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ColorPickerBinding bind(View rootView) {
        int id;
        // id is reassigned before every lookup, so after a break it names the lookup that returned
        // null.
        missingId: {
            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.colorPickerView;
            ColorPickerView colorPickerView = ViewBindings.findChildViewById(rootView, id);
            if (colorPickerView == null) {
                break missingId;
            }

            id = R.id.valueText;
            TextView valueText = ViewBindings.findChildViewById(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            id = R.id.spinner;
            Spinner spinner = ViewBindings.findChildViewById(rootView, id);
            if (spinner == null) {
                break missingId;
            }

            id = R.id.primaryButton;
            Button primaryButton = ViewBindings.findChildViewById(rootView, id);
            if (primaryButton == null) {
                break missingId;
            }

            id = R.id.secondaryButton;
            Button secondaryButton = ViewBindings.findChildViewById(rootView, id);
            if (secondaryButton == null) {
                break missingId;
            }

            // rootView goes in twice, as the private root and as parentLayout; a root that is not
            // a LinearLayout fails with ClassCastException.
            return new ColorPickerBinding((LinearLayout) rootView, (LinearLayout) rootView, titleText, colorPickerView, valueText, spinner, primaryButton, secondaryButton);
        }
        // The message carries the full resource name, e.g. ending in id/spinner when the spinner
        // is the first absent view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
