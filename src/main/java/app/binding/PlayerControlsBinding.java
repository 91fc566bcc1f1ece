/*
 * Binds the player controls layout: a ConstraintLayout root holding a seek bar, a frame, two
 * button rows, a floating action button, several text views and two images. inflate creates the
 * layout and hands its root to bind, which looks up thirteen children by id in a fixed order,
 * casts the root once midway and stores each view in a final field. The first lookup that returns
 * null stops binding with a NullPointerException naming that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pelnevio.bibleoffline_pt_ra.R;

public final class PlayerControlsBinding {
    private final ConstraintLayout rootView;
    public final SeekBar seekBar;
    public final FrameLayout frameContainer;
    public final LinearLayout playerBtnLeft;
    public final LinearLayout playerBtnRight;
    public final FloatingActionButton fabPlay;
    /**
     * Bound to R.id.player_txt_left, and textLabelOne below to R.id.player_txt_right; the field
     * names do not follow the ids.
     */
    public final TextView textElapsed;
    public final TextView textLabelOne;
    /**
     * Bound to R.id.profile_image, while textTitle, textLabelTwo and imageNext come from
     * player_txt1, player_txt2 and player_img2.
     */
    public final ImageView imageArt;
    public final TextView textTitle;
    public final TextView textLabelTwo;
    public final ImageView imageNext;
    /**
     * Same object as rootView, so this field and getRoot return one view.
     */
    public final ConstraintLayout playerBottom;
    public final TextView playerGradeTxtLeft;
    public final TextView playerGradeTxtRight;

    private PlayerControlsBinding(ConstraintLayout rootView, SeekBar seekBar, FrameLayout frameContainer,
            LinearLayout playerBtnLeft, LinearLayout playerBtnRight, FloatingActionButton fabPlay,
            TextView textElapsed, TextView textLabelOne, ImageView imageArt, TextView textTitle,
            TextView textLabelTwo, ImageView imageNext, ConstraintLayout playerBottom, TextView playerGradeTxtLeft,
            TextView playerGradeTxtRight) {
        this.rootView = rootView;
        this.seekBar = seekBar;
        this.frameContainer = frameContainer;
        this.playerBtnLeft = playerBtnLeft;
        this.playerBtnRight = playerBtnRight;
        this.fabPlay = fabPlay;
        this.textElapsed = textElapsed;
        this.textLabelOne = textLabelOne;
        this.imageArt = imageArt;
        this.textTitle = textTitle;
        this.textLabelTwo = textLabelTwo;
        this.imageNext = imageNext;
        this.playerBottom = playerBottom;
        this.playerGradeTxtLeft = playerGradeTxtLeft;
        this.playerGradeTxtRight = playerGradeTxtRight;
    }

    public static PlayerControlsBinding bind(View rootView) {
        // Holds the id being looked up; after a break it is the first of the thirteen ids whose
        // view was not found, for example R.id.fab when the seek bar, frame and both button rows
        // are present but the action button is not.
        int id;
        missingId: {
            id = R.id.player_seek_bar;
            SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
            if (seekBar == null) {
                break missingId;
            }

            id = R.id.frame_container;
            FrameLayout frameContainer = ViewBindings.findChildViewById(rootView, id);
            if (frameContainer == null) {
                break missingId;
            }

            id = R.id.player_btn_left;
            LinearLayout playerBtnLeft = ViewBindings.findChildViewById(rootView, id);
            if (playerBtnLeft == null) {
                break missingId;
            }

            id = R.id.player_btn_right;
            LinearLayout playerBtnRight = ViewBindings.findChildViewById(rootView, id);
            if (playerBtnRight == null) {
                break missingId;
            }

            id = R.id.fab;
            FloatingActionButton fabPlay = ViewBindings.findChildViewById(rootView, id);
            if (fabPlay == null) {
                break missingId;
            }

            id = R.id.player_txt_left;
            TextView textElapsed = ViewBindings.findChildViewById(rootView, id);
            if (textElapsed == null) {
                break missingId;
            }

            id = R.id.player_txt_right;
            TextView textLabelOne = ViewBindings.findChildViewById(rootView, id);
            if (textLabelOne == null) {
                break missingId;
            }

            id = R.id.profile_image;
            ImageView imageArt = ViewBindings.findChildViewById(rootView, id);
            if (imageArt == null) {
                break missingId;
            }

            id = R.id.player_txt1;
            TextView textTitle = ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            id = R.id.player_txt2;
            TextView textLabelTwo = ViewBindings.findChildViewById(rootView, id);
            if (textLabelTwo == null) {
                break missingId;
            }

            id = R.id.player_img2;
            ImageView imageNext = ViewBindings.findChildViewById(rootView, id);
            if (imageNext == null) {
                break missingId;
            }

            // The root layout itself is exposed as this field
            ConstraintLayout playerBottom = (ConstraintLayout) rootView;

            // The root cast above runs after eleven lookups, so a root of another type fails with
            // ClassCastException only when those eleven views exist, and before the two grade text
            // views are checked.
            id = R.id.player_grade_txt_left;
            TextView playerGradeTxtLeft = ViewBindings.findChildViewById(rootView, id);
            if (playerGradeTxtLeft == null) {
                break missingId;
            }

            id = R.id.player_grade_txt_right;
            TextView playerGradeTxtRight = ViewBindings.findChildViewById(rootView, id);
            if (playerGradeTxtRight == null) {
                break missingId;
            }

            // The constructor takes fifteen arguments by position, five of them TextViews; their
            // order must match the constructor's, since a swap between views of the same type
            // still compiles.
            return new PlayerControlsBinding((ConstraintLayout) rootView,
                    seekBar, frameContainer, playerBtnLeft, playerBtnRight, fabPlay, textElapsed, textLabelOne,
                    imageArt, textTitle, textLabelTwo, imageNext, playerBottom, playerGradeTxtLeft, playerGradeTxtRight);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * With no parent, the root's layout_ attributes get no LayoutParams from a ViewGroup.
     */
    public static PlayerControlsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToParent true with a null parent fails at addView, after inflation; the overload above
     * passes false, so it never attaches.
     */
    public static PlayerControlsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so inflate returns the ConstraintLayout root that bind casts, not
        // parent.
        View root = inflater.inflate(R.layout.player_controls, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
