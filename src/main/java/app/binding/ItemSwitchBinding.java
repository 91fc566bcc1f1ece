/*
 * Binds a LinearLayout row with a Switch, a primary and a secondary text view and an icon. bind
 * casts the root, then finds the four children by id in a fixed order; the first null lookup ends
 * binding with a NullPointerException naming that id. inflate creates the row with the caller's
 * parent supplying layout params and attaches it only when asked.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.pelnevio.bibleoffline_pt_ra.R;

public final class ItemSwitchBinding {
    private final LinearLayout rootView;
    public final LinearLayout linearLayout;
    /**
     * android.widget.Switch, bound by id item_switch_switch; the view in the layout must be that
     * class or a subclass, or the assignment in bind fails with ClassCastException.
     */
    public final Switch switchControl;
    public final TextView textTitle;
    public final TextView textSubtitle;
    public final ImageView imageIcon;

    private ItemSwitchBinding(LinearLayout rootView, LinearLayout linearLayout, Switch switchControl,
            TextView textTitle, TextView textSubtitle, ImageView imageIcon) {
        this.rootView = rootView;
        this.linearLayout = linearLayout;
        this.switchControl = switchControl;
        this.textTitle = textTitle;
        this.textSubtitle = textSubtitle;
        this.imageIcon = imageIcon;
    }

    public static ItemSwitchBinding bind(View rootView) {
        int id;
        missingId: {
            // Cast first: a root of another type fails with ClassCastException before any child is
            // looked up, and the cast view is also exposed as linearLayout.
            LinearLayout linearLayout = (LinearLayout) rootView;

            id = R.id.item_switch_switch;
            Switch switchControl = ViewBindings.findChildViewById(rootView, id);
            if (switchControl == null) {
                break missingId;
            }

            id = R.id.item_switch_text_primary;
            TextView textTitle = ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            id = R.id.item_switch_text_subtitle;
            TextView textSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (textSubtitle == null) {
                break missingId;
            }

            id = R.id.item_switch_logo;
            ImageView imageIcon = ViewBindings.findChildViewById(rootView, id);
            if (imageIcon == null) {
                break missingId;
            }

            // Arguments follow the constructor's positional order; textTitle and textSubtitle
            // share a type, so swapping them would still compile.
            return new ItemSwitchBinding((LinearLayout) rootView, linearLayout, switchControl,
                    textTitle, textSubtitle, imageIcon);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ItemSwitchBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_switch, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
