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

/**
 * Views of the player controls panel: thirteen required children, plus the root, which is also
 * exposed as playerBottom.
 */
public final class PlayerControlsBinding {
    private final ConstraintLayout rootView;
    public final SeekBar playerSeekBar;
    public final FrameLayout playerFrame;
    public final LinearLayout playerBtnLeft;
    public final LinearLayout playerBtnRight;
    public final FloatingActionButton playerFAB;
    public final TextView playerTxtLeft;
    public final TextView playerTxtRight;
    public final ImageView playerImg;
    public final TextView playerTxt1;
    public final TextView playerTxt2;
    public final ImageView playerImg2;
    public final ConstraintLayout playerBottom;
    public final TextView playerGradeTxtLeft;
    public final TextView playerGradeTxtRight;

    private PlayerControlsBinding(ConstraintLayout rootView, SeekBar playerSeekBar, FrameLayout playerFrame,
            LinearLayout playerBtnLeft, LinearLayout playerBtnRight, FloatingActionButton playerFAB,
            TextView playerTxtLeft, TextView playerTxtRight, ImageView playerImg, TextView playerTxt1,
            TextView playerTxt2, ImageView playerImg2, ConstraintLayout playerBottom, TextView playerGradeTxtLeft,
            TextView playerGradeTxtRight) {
        this.rootView = rootView;
        this.playerSeekBar = playerSeekBar;
        this.playerFrame = playerFrame;
        this.playerBtnLeft = playerBtnLeft;
        this.playerBtnRight = playerBtnRight;
        this.playerFAB = playerFAB;
        this.playerTxtLeft = playerTxtLeft;
        this.playerTxtRight = playerTxtRight;
        this.playerImg = playerImg;
        this.playerTxt1 = playerTxt1;
        this.playerTxt2 = playerTxt2;
        this.playerImg2 = playerImg2;
        this.playerBottom = playerBottom;
        this.playerGradeTxtLeft = playerGradeTxtLeft;
        this.playerGradeTxtRight = playerGradeTxtRight;
    }

    /**
     * Children are checked in a fixed order. The first one that is absent ends binding with a
     * NullPointerException that names it.
     */
    public static PlayerControlsBinding bind(View rootView) {
        int id;
        missingId: {
            id = 2131361817;
            SeekBar playerSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (playerSeekBar == null) {
                break missingId;
            }

            // This frame ID is also used in other layouts. Each lookup searches only below this
            // root, so the IDs do not clash.
            id = 2131361914;
            FrameLayout playerFrame = ViewBindings.findChildViewById(rootView, id);
            if (playerFrame == null) {
                break missingId;
            }

            // The left and right buttons are LinearLayouts. A Button with these IDs would fail the
            // cast, because a Button is not a LinearLayout.
            id = 2131361970;
            LinearLayout playerBtnLeft = ViewBindings.findChildViewById(rootView, id);
            if (playerBtnLeft == null) {
                break missingId;
            }

            id = 2131361971;
            LinearLayout playerBtnRight = ViewBindings.findChildViewById(rootView, id);
            if (playerBtnRight == null) {
                break missingId;
            }

            id = 2131362363;
            FloatingActionButton playerFAB = ViewBindings.findChildViewById(rootView, id);
            if (playerFAB == null) {
                break missingId;
            }

            // The left and right text views are separate from the grade texts further down. All
            // four are required.
            id = 2131362396;
            TextView playerTxtLeft = ViewBindings.findChildViewById(rootView, id);
            if (playerTxtLeft == null) {
                break missingId;
            }

            id = 2131362397;
            TextView playerTxtRight = ViewBindings.findChildViewById(rootView, id);
            if (playerTxtRight == null) {
                break missingId;
            }

            id = 2131362504;
            ImageView playerImg = ViewBindings.findChildViewById(rootView, id);
            if (playerImg == null) {
                break missingId;
            }

            id = 2131362725;
            TextView playerTxt1 = ViewBindings.findChildViewById(rootView, id);
            if (playerTxt1 == null) {
                break missingId;
            }

            id = 2131362726;
            TextView playerTxt2 = ViewBindings.findChildViewById(rootView, id);
            if (playerTxt2 == null) {
                break missingId;
            }

            id = 2131362828;
            ImageView playerImg2 = ViewBindings.findChildViewById(rootView, id);
            if (playerImg2 == null) {
                break missingId;
            }

            // The root layout itself is exposed as this field
            ConstraintLayout playerBottom = (ConstraintLayout) rootView;

            // The root cast above runs partway through the sequence. A wrong root type is
            // therefore reported after eleven lookups and before these last two.
            id = 2131363166;
            TextView playerGradeTxtLeft = ViewBindings.findChildViewById(rootView, id);
            if (playerGradeTxtLeft == null) {
                break missingId;
            }

            id = 2131363174;
            TextView playerGradeTxtRight = ViewBindings.findChildViewById(rootView, id);
            if (playerGradeTxtRight == null) {
                break missingId;
            }

            // rootView and playerBottom are the same object.
            return new PlayerControlsBinding((ConstraintLayout) rootView,
                    playerSeekBar, playerFrame, playerBtnLeft, playerBtnRight, playerFAB, playerTxtLeft, playerTxtRight,
                    playerImg, playerTxt1, playerTxt2, playerImg2, playerBottom, playerGradeTxtLeft, playerGradeTxtRight);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static PlayerControlsBinding inflate(LayoutInflater inflater) {
        // Convenience overload that inflates with no parent and never attaches, so the root's
        // layout attributes are not applied as params.
        return inflate(inflater, null, false);
    }

    public static PlayerControlsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Attach is false here so that the returned root is the inflated view. If attachToParent
        // is true, parent must not be null.
        View root = inflater.inflate(2131558432, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }
}
