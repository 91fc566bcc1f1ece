/*
 * Holds typed references to the escolher_versao layout: two groups of image, radio button and
 * button, plus a progress bar. inflate builds the tree and hands its root to bind, which looks up
 * seven children in order and throws a NullPointerException naming the first one absent. The root
 * is returned by getRootView.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import androidx.viewbinding.ViewBindings;
import app.R;

/**
 * Two choices, each an image, a radio button and a button.
 */
public final class EscolherVersaoBinding {
    private final LinearLayout rootView;
    public final ImageView imageOne;
    public final RadioButton firstRadio;
    public final Button firstButton;
    public final ImageView imageTwo;
    public final RadioButton secondRadio;
    public final Button secondButton;
    public final ProgressBar loading;

    /**
     * Reached only through bind, so every field is non-null once an instance exists.
     */
    private EscolherVersaoBinding(LinearLayout rootView, ImageView imageOne, RadioButton firstRadio, Button firstButton, ImageView imageTwo, RadioButton secondRadio, Button secondButton, ProgressBar loading) {
        this.rootView = rootView;
        this.imageOne = imageOne;
        this.firstRadio = firstRadio;
        this.firstButton = firstButton;
        this.imageTwo = imageTwo;
        this.secondRadio = secondRadio;
        this.secondButton = secondButton;
        this.loading = loading;
    }

    /**
     * The accessor here is named getRootView, not getRoot; callers must use this name.
     */
    public LinearLayout getRootView() {
        return rootView;
    }

    public static EscolherVersaoBinding inflate(LayoutInflater inflater) {
        // Null parent and no attaching: the returned root is detached and its layout_ attributes
        // are not applied.
        return inflate(inflater, null, false);
    }

    public static EscolherVersaoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so inflate returns this layout's root and not parent.
        View root = inflater.inflate(R.layout.escolher_versao, parent, false);
        if (attachToParent) {
            // NullPointerException if attachToParent is true and parent is null.
            parent.addView(root);
        }
        return bind(root);
    }

    public static EscolherVersaoBinding bind(View rootView) {
        int id;
        // Lookup order only decides which id is reported: with both radio buttons absent,
        // firstRadio is checked first and is the one named.
        missingId: {
            id = R.id.imageOne;
            ImageView imageOne = ViewBindings.findChildViewById(rootView, id);
            if (imageOne == null) {
                break missingId;
            }

            id = R.id.firstRadio;
            RadioButton firstRadio = ViewBindings.findChildViewById(rootView, id);
            if (firstRadio == null) {
                break missingId;
            }

            id = R.id.firstButton;
            Button firstButton = ViewBindings.findChildViewById(rootView, id);
            if (firstButton == null) {
                break missingId;
            }

            id = R.id.imageTwo;
            ImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
            if (imageTwo == null) {
                break missingId;
            }

            id = R.id.secondRadio;
            RadioButton secondRadio = ViewBindings.findChildViewById(rootView, id);
            if (secondRadio == null) {
                break missingId;
            }

            id = R.id.secondButton;
            Button secondButton = ViewBindings.findChildViewById(rootView, id);
            if (secondButton == null) {
                break missingId;
            }

            id = R.id.loading;
            ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            // A root that is not a LinearLayout makes this cast throw ClassCastException.
            return new EscolherVersaoBinding((LinearLayout) rootView, imageOne, firstRadio, firstButton, imageTwo, secondRadio, secondButton, loading);
        }
        // The name lookup itself throws Resources.NotFoundException if id is unknown to rootView's
        // resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
