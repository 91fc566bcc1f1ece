/*
 * Inflates or binds the certificado layout, a RelativeLayout root holding a ProgressBar, an
 * ImageView and five TextViews. inflate builds the tree and passes it to bind. bind resolves the
 * seven children by ID in a fixed order and returns an immutable instance only if all are found.
 * Otherwise it throws a NullPointerException carrying the resource name of the first missing
 * child.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * A certificate: image, header, names, date and footer.
 */
public final class CertificadoBinding {
    private final RelativeLayout rootView;
    public final ProgressBar progressBar;
    public final ImageView certificateImage;
    public final TextView headerText;
    public final TextView studentNameText;
    public final TextView dateText;
    public final TextView teacherNameText;
    public final TextView footerText;

    /**
     * Private; only bind calls it, and only after every lookup has returned non-null.
     */
    private CertificadoBinding(RelativeLayout rootView, ProgressBar progressBar, ImageView certificateImage, TextView headerText, TextView studentNameText, TextView dateText, TextView teacherNameText, TextView footerText) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.certificateImage = certificateImage;
        this.headerText = headerText;
        this.studentNameText = studentNameText;
        this.dateText = dateText;
        this.teacherNameText = teacherNameText;
        this.footerText = footerText;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static CertificadoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent supplies layout params for the root; when attachToParent is true it must also be
     * non-null, since addView is called on it.
     */
    public static CertificadoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.certificado, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Lookup order is progressBar, certificateImage, headerText, studentNameText, dateText,
     * teacherNameText, footerText. If studentNameText is absent, three lookups succeed and the
     * error names studentNameText. A child present with another class fails its assignment with
     * ClassCastException instead of reaching the break.
     */
    public static CertificadoBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.certificateImage;
            ImageView certificateImage = ViewBindings.findChildViewById(rootView, id);
            if (certificateImage == null) {
                break missingId;
            }

            id = R.id.headerText;
            TextView headerText = ViewBindings.findChildViewById(rootView, id);
            if (headerText == null) {
                break missingId;
            }

            id = R.id.studentNameText;
            TextView studentNameText = ViewBindings.findChildViewById(rootView, id);
            if (studentNameText == null) {
                break missingId;
            }

            id = R.id.dateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.teacherNameText;
            TextView teacherNameText = ViewBindings.findChildViewById(rootView, id);
            if (teacherNameText == null) {
                break missingId;
            }

            id = R.id.footerText;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // Cast requires the layout's root element to be a RelativeLayout.
            return new CertificadoBinding((RelativeLayout) rootView, progressBar, certificateImage, headerText, studentNameText, dateText, teacherNameText, footerText);
        }
        // Reached only through a break; id still holds the ID of the child that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
