/*
 * Gives typed access to the two images and two texts of the image_text_row layout. inflate builds
 * the row, and bind requires all four children, throwing at the first one absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A row of two images and two texts.
 */
public final class ImageTextRowBinding {
    private final LinearLayout rootView;
    public final ImageView imageView1;
    public final TextView textView1;
    public final TextView textView2;
    public final ImageView imageView2;

    /**
     * Private; bind calls it only after all four lookups succeed, so no field is null.
     */
    private ImageTextRowBinding(LinearLayout rootView, ImageView imageView1, TextView textView1, TextView textView2, ImageView imageView2) {
        this.rootView = rootView;
        this.imageView1 = imageView1;
        this.textView1 = textView1;
        this.textView2 = textView2;
        this.imageView2 = imageView2;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static ImageTextRowBinding inflate(LayoutInflater inflater) {
        // Detached row: a null parent means the root's layout_ attributes are not applied.
        return inflate(inflater, null, false);
    }

    public static ImageTextRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attaching is deferred to the next lines so that root is the row's own view, not parent.
        View root = inflater.inflate(R.layout.image_text_row, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    public static ImageTextRowBinding bind(View rootView) {
        int id;
        // id always names the view being looked up, so after a break it is the first one missing.
        missingId: {
            id = R.id.imageView1;
            ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
            if (imageView1 == null) {
                break missingId;
            }

            id = R.id.textView1;
            TextView textView1 = ViewBindings.findChildViewById(rootView, id);
            if (textView1 == null) {
                break missingId;
            }

            id = R.id.textView2;
            TextView textView2 = ViewBindings.findChildViewById(rootView, id);
            if (textView2 == null) {
                break missingId;
            }

            id = R.id.imageView2;
            ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
            if (imageView2 == null) {
                break missingId;
            }

            // ClassCastException if the root is not a LinearLayout.
            return new ImageTextRowBinding((LinearLayout) rootView, imageView1, textView1, textView2, imageView2);
        }
        // E.g. with textView2 absent, imageView1 and textView1 pass and the message ends in
        // id/textView2.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
