/*
 * Binds a CoordinatorLayout layout holding an ExoPlayer StyledPlayerView, three image buttons, a
 * radio group, two radio buttons, two image views, a progress bar and four track text views.
 * inflate creates the layout under the caller's parent and passes its root to bind, which looks up
 * fourteen children by id in a fixed order and only then casts the root. The first lookup that
 * returns null ends binding with a NullPointerException naming that id; no binding object is built
 * until every lookup passes.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.pelnevio.bibleoffline_pt_ra.R;

public final class PlayerSettingsBinding {
    private final CoordinatorLayout rootView;
    /**
     * Bound to R.id.player_radio_dash; playerRadioHls, the other radio button, is looked up last
     * of all.
     */
    public final RadioButton playerRadioDash;
    public final ImageView playerPressDash;
    public final ImageButton playerBtn;
    public final ImageButton btnPrev;
    public final ImageButton btnNext;
    public final ImageView playerElephant;
    public final ProgressBar playerLoading;
    /**
     * StyledPlayerView comes from the ExoPlayer UI library; the layout must declare that class at
     * R.id.player_view or bind fails with ClassCastException.
     */
    public final StyledPlayerView playerView;
    public final RadioGroup playerRadioGroup;
    /**
     * These four text views are bound to ids with a track_ prefix: track_title, track_artist,
     * track_album and track_duration.
     */
    public final TextView textTitle;
    public final TextView textArtist;
    public final TextView textAlbum;
    public final TextView textDuration;
    public final RadioButton playerRadioHls;

    private PlayerSettingsBinding(CoordinatorLayout rootView, RadioButton playerRadioDash, ImageView playerPressDash,
            ImageButton playerBtn, ImageButton btnPrev, ImageButton btnNext, ImageView playerElephant,
            ProgressBar playerLoading, StyledPlayerView playerView, RadioGroup playerRadioGroup, TextView textTitle,
            TextView textArtist, TextView textAlbum, TextView textDuration, RadioButton playerRadioHls) {
        this.rootView = rootView;
        this.playerRadioDash = playerRadioDash;
        this.playerPressDash = playerPressDash;
        this.playerBtn = playerBtn;
        this.btnPrev = btnPrev;
        this.btnNext = btnNext;
        this.playerElephant = playerElephant;
        this.playerLoading = playerLoading;
        this.playerView = playerView;
        this.playerRadioGroup = playerRadioGroup;
        this.textTitle = textTitle;
        this.textArtist = textArtist;
        this.textAlbum = textAlbum;
        this.textDuration = textDuration;
        this.playerRadioHls = playerRadioHls;
    }

    public static PlayerSettingsBinding bind(View rootView) {
        // Tracks the current lookup; if player_view is absent while the seven views before it
        // exist, the message below names R.id.player_view.
        int id;
        missingId: {
            id = R.id.player_radio_dash;
            RadioButton playerRadioDash = ViewBindings.findChildViewById(rootView, id);
            if (playerRadioDash == null) {
                break missingId;
            }

            id = R.id.player_press_dash;
            ImageView playerPressDash = ViewBindings.findChildViewById(rootView, id);
            if (playerPressDash == null) {
                break missingId;
            }

            id = R.id.player_btn;
            ImageButton playerBtn = ViewBindings.findChildViewById(rootView, id);
            if (playerBtn == null) {
                break missingId;
            }

            id = R.id.btn_prev;
            ImageButton btnPrev = ViewBindings.findChildViewById(rootView, id);
            if (btnPrev == null) {
                break missingId;
            }

            id = R.id.btn_next;
            ImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
            if (btnNext == null) {
                break missingId;
            }

            id = R.id.player_elephant;
            ImageView playerElephant = ViewBindings.findChildViewById(rootView, id);
            if (playerElephant == null) {
                break missingId;
            }

            id = R.id.player_loading;
            ProgressBar playerLoading = ViewBindings.findChildViewById(rootView, id);
            if (playerLoading == null) {
                break missingId;
            }

            id = R.id.player_view;
            StyledPlayerView playerView = ViewBindings.findChildViewById(rootView, id);
            if (playerView == null) {
                break missingId;
            }

            id = R.id.player_radio_group;
            RadioGroup playerRadioGroup = ViewBindings.findChildViewById(rootView, id);
            if (playerRadioGroup == null) {
                break missingId;
            }

            id = R.id.track_title;
            TextView textTitle = ViewBindings.findChildViewById(rootView, id);
            if (textTitle == null) {
                break missingId;
            }

            id = R.id.track_artist;
            TextView textArtist = ViewBindings.findChildViewById(rootView, id);
            if (textArtist == null) {
                break missingId;
            }

            id = R.id.track_album;
            TextView textAlbum = ViewBindings.findChildViewById(rootView, id);
            if (textAlbum == null) {
                break missingId;
            }

            id = R.id.track_duration;
            TextView textDuration = ViewBindings.findChildViewById(rootView, id);
            if (textDuration == null) {
                break missingId;
            }

            id = R.id.player_radio_hls;
            RadioButton playerRadioHls = ViewBindings.findChildViewById(rootView, id);
            if (playerRadioHls == null) {
                break missingId;
            }

            // The root is cast only here, after all fourteen lookups pass, so a root of another
            // type throws ClassCastException, not NullPointerException, only when the layout is
            // otherwise complete. Arguments are positional: four TextViews, three ImageButtons,
            // two RadioButtons and two ImageViews share types, so their order must match the
            // constructor's.
            return new PlayerSettingsBinding((CoordinatorLayout) rootView,
                    playerRadioDash, playerPressDash, playerBtn, btnPrev, btnNext, playerElephant, playerLoading,
                    playerView, playerRadioGroup, textTitle, textArtist, textAlbum, textDuration, playerRadioHls);
        }
        // getResourceName gives the full resource name of the saved id rather than its integer
        // value.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * Passing false to the inflater keeps parent only as the source of layout params and returns
     * the layout root for bind; when attachToParent is true, parent must be non-null and the root
     * is added before bind, so a lookup failure leaves it attached.
     */
    public static PlayerSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.player_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public CoordinatorLayout getRoot() {
        return rootView;
    }
}
