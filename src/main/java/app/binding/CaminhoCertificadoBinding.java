/*
 * Inflates or binds the caminho_certificado layout, a RelativeLayout root holding a ProgressBar, a
 * nested RelativeLayout, an ImageView, five TextViews and a plain View. inflate builds the tree
 * and delegates to bind. bind finds all ten children by ID in a fixed order. It returns an
 * immutable instance only when every one exists; otherwise it throws a NullPointerException with
 * the resource name of the first one missing.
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
 * A certificate: image, title, names, body and date.
 */
public final class CaminhoCertificadoBinding {
    private final RelativeLayout rootView;
    public final ProgressBar loadingView;
    /**
     * A RelativeLayout nested inside the root, a separate object from rootView.
     */
    public final RelativeLayout shareImage;
    public final ImageView certificateImage;
    public final TextView titleText;
    public final TextView studentNameText;
    public final TextView certificateBody;
    public final TextView dateText;
    /**
     * Plain View, so the layout may use any view class for this ID.
     */
    public final View teacherLine;
    public final TextView teacherNameText;
    public final TextView teacherLabel;

    /**
     * Private; reached only from bind after all ten lookups succeed.
     */
    private CaminhoCertificadoBinding(RelativeLayout rootView, ProgressBar loadingView, RelativeLayout shareImage, ImageView certificateImage, TextView titleText, TextView studentNameText, TextView certificateBody, TextView dateText, View teacherLine, TextView teacherNameText, TextView teacherLabel) {
        this.rootView = rootView;
        this.loadingView = loadingView;
        this.shareImage = shareImage;
        this.certificateImage = certificateImage;
        this.titleText = titleText;
        this.studentNameText = studentNameText;
        this.certificateBody = certificateBody;
        this.dateText = dateText;
        this.teacherLine = teacherLine;
        this.teacherNameText = teacherNameText;
        this.teacherLabel = teacherLabel;
    }

    public RelativeLayout getRoot() {
        return rootView;
    }

    public static CaminhoCertificadoBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent gives the root its layout params; it must be non-null when attachToParent is
     * true, since addView is called on it.
     */
    public static CaminhoCertificadoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.caminho_certificado, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * The lookup order is loadingView, shareImage, certificateImage, titleText, studentNameText,
     * certificateBody, dateText, teacherLine, teacherNameText, teacherLabel. If dateText is
     * absent, the first six lookups succeed, the seventh returns null, and the break leaves id
     * equal to the dateText ID. A view that exists with another class makes its assignment throw
     * ClassCastException instead.
     */
    public static CaminhoCertificadoBinding bind(View rootView) {
        int id;
        missingId: {
            id = R.id.loadingView;
            ProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            id = R.id.shareImage;
            RelativeLayout shareImage = ViewBindings.findChildViewById(rootView, id);
            if (shareImage == null) {
                break missingId;
            }

            id = R.id.certificateImage;
            ImageView certificateImage = ViewBindings.findChildViewById(rootView, id);
            if (certificateImage == null) {
                break missingId;
            }

            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.studentNameText;
            TextView studentNameText = ViewBindings.findChildViewById(rootView, id);
            if (studentNameText == null) {
                break missingId;
            }

            id = R.id.certificateBody;
            TextView certificateBody = ViewBindings.findChildViewById(rootView, id);
            if (certificateBody == null) {
                break missingId;
            }

            id = R.id.dateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.teacherLine;
            View teacherLine = ViewBindings.findChildViewById(rootView, id);
            if (teacherLine == null) {
                break missingId;
            }

            id = R.id.teacherNameText;
            TextView teacherNameText = ViewBindings.findChildViewById(rootView, id);
            if (teacherNameText == null) {
                break missingId;
            }

            id = R.id.teacherLabel;
            TextView teacherLabel = ViewBindings.findChildViewById(rootView, id);
            if (teacherLabel == null) {
                break missingId;
            }

            // Cast requires the layout's root element to be a RelativeLayout.
            return new CaminhoCertificadoBinding((RelativeLayout) rootView, loadingView, shareImage, certificateImage, titleText, studentNameText, certificateBody, dateText, teacherLine, teacherNameText, teacherLabel);
        }
        // Reached only by a break; converts the ID left in id to its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
