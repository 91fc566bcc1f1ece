/*
 * Plays one YouTube video whose id and title come from the EXTRALINK and EXTRATITLE intent extras.
 * onCreate inflates the layout and initializes the player view with a key from DeveloperKey. On
 * success the player is stored, the fullscreen listener is attached, the video is cued, and the
 * activity finishes when the video ends. If initialization fails, the video is opened as a short
 * link through ThemeUtils.openLink and the activity closes. The click and checked-change handlers
 * toggle fullscreen and orientation, and they use player, so they depend on a successful
 * initialization.
 */
package com.pelnevio.bibleoffline_pt_ra.android.youtube;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.Locale;

import app.adapters2.ThemeUtils;

import youtube.DeveloperKey;
import youtube.YouTubeFailureRecoveryActivity;

public class FullscreenDemoActivity extends YouTubeFailureRecoveryActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, YouTubePlayer.OnFullscreenListener {

	/**
	 * Requested while the checkbox is checked; unchecking goes back to free sensor rotation.
	 */
	private static final int fullscreenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

	private LinearLayout container;
	private YouTubePlayerView playerView;
	private YouTubePlayer player;
	/**
	 * Mirrors the player's state as reported through onFullscreen; onClick requests the opposite
	 * value.
	 */
	private boolean fullscreen;

	/**
	 * Overwritten in onInitializationSuccess by the EXTRALINK extra, which becomes null if the
	 * extra is missing.
	 */
	String videoId = "J7sgH1qfZVY";

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.activity_fullscreendemo);
		container = (LinearLayout) findViewById(R.id.player_container);

		playerView = (YouTubePlayerView) findViewById(R.id.player_view);
		try {
			// If the key lookup throws, initialize is never called, neither initialization
			// callback runs, and player stays null.
			playerView.initialize(DeveloperKey.getKey(getApplicationContext()), this);
		} catch (PackageManager.NameNotFoundException e) {
		}

		fillPlayerLayout();
	}

	/**
	 * Sets both dimensions to MATCH_PARENT in place; it runs on create, on configuration change
	 * and on each fullscreen change.
	 */
	private void fillPlayerLayout() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playerView
				.getLayoutParams();
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
	}

	@Override
	protected YouTubePlayer.Provider getPlayerProvider() {
		return playerView;
	}

	@Override
	public void onClick(View v) {
		// Requires player from onInitializationSuccess.
		player.setFullscreen(!fullscreen);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Read-modify-write keeps the other flags, such as the 8 added at initialization, while
		// only value 4 is toggled.
		int controlFlags = player.getFullscreenControlFlags();
		if (isChecked) {
			setRequestedOrientation(fullscreenOrientation);
			controlFlags |= 4;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			controlFlags &= ~4;
		}
		player.setFullscreenControlFlags(controlFlags);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		fillPlayerLayout();
	}

	@Override
	public void onFullscreen(boolean fullscreen) {
		// Stored so the next click asks for the opposite state.
		this.fullscreen = fullscreen;
		fillPlayerLayout();
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer YouTubePlayer,
			boolean arg2) {
		// The parameter shares its name with the type, so the calls below go to this instance.
		player = YouTubePlayer;
		String lang = Locale.getDefault().getLanguage().toString();

		Intent vIntent = this.getIntent();
		videoId = vIntent.getStringExtra("EXTRALINK");
		String videoTitle = vIntent.getStringExtra("EXTRATITLE");

		this.setTitle(videoTitle);

		YouTubePlayer.addFullscreenControlFlag(8);
		
		 YouTubePlayer.setOnFullscreenListener(this);
		 // Cueing loads the video without starting playback; the user starts it.
		 YouTubePlayer.cueVideo(videoId);
		 YouTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

				@Override
				public void onLoading() {
				}

				@Override
				public void onAdStarted() {
				}

				@Override
				public void onError(YouTubePlayer.ErrorReason arg0) {
					String LOG_TAG = "Youtube";
					Log.v(LOG_TAG, "erro: " + arg0.toString());
				}

				@Override
				public void onLoaded(String arg0) {
				}

				@Override
				public void onVideoEnded() {
					try {
					// Closes the screen as soon as playback ends.
					finish();
					} catch (Exception ee) {
						}

				}

				@Override
				public void onVideoStarted() {
				}
				 
			 });
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		super.onInitializationFailure(provider, errorReason);
		
		final String LOG_TAG = "Youtube";
        	Log.v(LOG_TAG, "erro: 2 - " + errorReason.toString());
        	Intent vIntent = this.getIntent();
    		// Builds the link from the short-link prefix and the same EXTRALINK id, and passes the
    		// title along.
    		ThemeUtils.openLink(FullscreenDemoActivity.this, "https://youtu.be/" + vIntent.getStringExtra("EXTRALINK"), vIntent.getStringExtra("EXTRATITLE"));
        	finish();
	}
}
