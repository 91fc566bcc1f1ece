/*
 * Plays an introductory or tutorial video in a YouTube player view, chosen by the "tipoID" intent
 * extra. onCreate applies the stored theme, takes non-empty video ids from Firebase Remote Config
 * over the built-in defaults, and ties the player to the activity lifecycle. It then registers a
 * ready listener that cues the video chosen by tipoId. Last, it reads tipoId from the extras and
 * sets the title and texts to match.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import app.binding.SalUsarBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.adapters2.ThemeUtils

class SalUsarctivity : AppCompatActivity() {

    private lateinit var backupManager: BackupManager
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null

    private var mode: Int = 0
    private var noAdsPurchased: Boolean? = null
    private var versaoBible: String? = null
    /**
     * 0 selects the introductory video and texts, and any other value selects the tutorial ones.
     */
    var tipoId: Int = 0
        private set

    /**
     * Fallback ids, replaced in onCreate when Remote Config returns a non-empty string for the
     * matching key.
     */
    var videoId: String = "-oDl6EchD_0"
        private set
    var tutorialVideoId: String = "spRMFsCTovg"
        private set
    private lateinit var binding: SalUsarBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)

        preferences = getSharedPreferences("Options", Context.MODE_PRIVATE)
        preferencesEditor = preferences?.edit()
        noAdsPurchased = preferences?.getBoolean("compra_noads", false)
        mode = preferences?.getInt("modo", 0)!!
        versaoBible = preferences?.getString("versaob", getString( R.string.abbreviation))

        // Apply the selected theme for non-default modes
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }

        super.onCreate(savedInstanceState)
        binding = SalUsarBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        // read the video ids from remote config
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // Remote Config returns an empty string for an unset key, so the defaults are kept in that
        // case.
        if (remoteConfig.getString("sal_usar_video").isNotEmpty()) {
            videoId = remoteConfig.getString("sal_usar_video")
        }
        if (remoteConfig.getString("sal_tutorial_video").isNotEmpty()) {
            tutorialVideoId = remoteConfig.getString("sal_tutorial_video")
        }
        // The player observes the activity lifecycle.
        lifecycle.addObserver(binding.youtubePlayerView)

        binding.youtubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                super.onReady(youTubePlayer)
                // tipoId is read when the player becomes ready, not when the listener is added, so
                // the value set from the extras below is used if readiness comes after onCreate.
                // cueVideo loads the video at 0 seconds without starting playback.
                if (tipoId == 0) {
                    youTubePlayer.cueVideo(videoId, 0f)
                } else {
                    youTubePlayer.cueVideo(tutorialVideoId, 0f)
                }
            }
        })


        val extras = intent.extras
        if (extras != null) {
            // A missing extra leaves tipoId at 0, which shows the introductory video and texts.
            tipoId = extras.getInt("tipoID", 0)
        }
        if (tipoId == 0) {
            title = getString(R.string.title_activity_whatis_full)
            binding.titleText.text = getString(R.string.titulongtext)
            binding.buttonText.text = getString(R.string.timerestext)
        } else {
            title = getString(R.string.title_activity_how_to_use_full)
            binding.titleText.text = getString(R.string.titucomotext)
            binding.buttonText.text = getString(R.string.aulacomo)
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
