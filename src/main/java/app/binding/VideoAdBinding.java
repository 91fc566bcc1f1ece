/*
 * Binds the video_ad layout, a ConstraintLayout root containing an AdView, a Button, a
 * FrameLayout, two TextViews and a YouTubePlayerView. inflate builds the tree and passes it to
 * bind, which checks six children by ID in order and reuses the root as contentLayout. bind
 * returns the holder only when every lookup succeeds; the first missing child ends binding with an
 * exception naming its ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import app.R;

public final class VideoAdBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final Button button;

  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final YouTubePlayerView playerView;

  private VideoAdBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull Button button, @NonNull ConstraintLayout contentLayout,
      @NonNull FrameLayout frameLayout, @NonNull TextView titleText,
      @NonNull TextView descriptionText, @NonNull YouTubePlayerView playerView) {
    this.rootView = rootView;
    this.adView = adView;
    this.button = button;
    this.contentLayout = contentLayout;
    this.frameLayout = frameLayout;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.playerView = playerView;
  }

  @NonNull
  public ConstraintLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static VideoAdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so root is the inflated ConstraintLayout itself. Attaching is done
    // afterwards with addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.video_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoAdBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to report its ID.
    int id;
    missingId: {
      id = R.id.ad_view;
      AdView adView = (AdView) ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.button;
      Button button = (Button) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      // contentLayout is the root rather than a looked-up child, so it needs no null check and is
      // the same object as rootView. Because the cast sits between lookups, a root that is not a
      // ConstraintLayout fails here only after ad_view and button were found.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.content_frame;
      FrameLayout frameLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // titleText comes from R.id.video_title_text, not title_text. If ad_view, button and
      // content_frame resolve but this ID does not, id holds R.id.video_title_text when the break
      // occurs, and the message names it.
      id = R.id.video_title_text;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.description_text;
      TextView descriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.player_view;
      YouTubePlayerView playerView = (YouTubePlayerView) ViewBindings.findChildViewById(rootView, id);
      if (playerView == null) {
        break missingId;
      }

      return new VideoAdBinding((ConstraintLayout) rootView, adView, button, contentLayout,
          frameLayout, titleText, descriptionText, playerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
