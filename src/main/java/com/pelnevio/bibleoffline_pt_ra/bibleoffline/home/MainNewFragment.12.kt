package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters2.IconArrayAdapter
import app.adapters2.ThemeUtils
import app.binding.PlayerControlsBinding2
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.floatingactionbutton.FloatingActionButton
import database.ApostolicaDatabase
import database.BibleDatabaseHelper
import callbacks.FragmentCallbacks
import java.util.Collections

        class MainNewFragment : Fragment(), FragmentCallbacks {
            private val uiHandler = Handler()
            private var isPaused = false
            private var controllerCallback = ControllerCallback()
            private var isMetadataReady = false
            private var prefs: SharedPreferences? = null
            private val logTag: String = javaClass.simpleName
            private var mediaBrowser: MediaBrowserCompat? = null
            var fontStyleIndex = 0
            var hasOptionsFlag = false
            var firstButtonVisible = false
            var bookCount = 0
            var currentVerseNumber = 1
            private var context: Context? = null
            private var background: String? = null
            var fontSize: Float? = null
            var adsEnabled2 = true
            var historyStack:  ArrayList<String>? = null
            private var bookId: String? = null
            private lateinit var mainView: PlayerControlsBinding2
            var savedChapter: Int? = null
            lateinit var aponote: Array<String>
            lateinit var chapterNumbers: Array<Int>
            var currentChapter = 0
            var version = "acf"
            var chapter = 1
            private var adapter2: RecyclerView.Adapter<*>? = null
            var bookIndex: Int? = null
            var bannerRect = false
            private var colorOption: ApostolicaDatabase? = null
            private var hasLoadedVerses = false
            private var adView: AdView? = null
            lateinit var fabava: FloatingActionButton
            lateinit var fabvol: FloatingActionButton
            lateinit var fabvideo: FloatingActionButton
            var adsDisabled = false
            lateinit var hscrollcores: LinearLayout
            private var bibleDatabase: BibleDatabaseHelper? = null
        private lateinit var textnotas: TextView
        lateinit var bottomBar: LinearLayout


        override fun onStop() {
            super.onStop()
            Log.v(TAG, "on: Entrei final Stop")
            Log.v(TAG, "on: STOP")
            // The session is torn down only while no metadata has arrived since the last resume;
            // the callback is unregistered before disconnecting so it stops receiving controller
            // events.
            if (!this.isMetadataReady && this.mediaBrowser != null) {
                val mediaController =
                    MediaControllerCompat.getMediaController(
                        requireActivity()
                    )
                mediaController?.unregisterCallback(this.controllerCallback)
                this.mediaBrowser!!.disconnect()
            }
            // Both databases are closed on every stop, so they must be reopened before the
            // fragment reads from them again.
            bibleDatabase?.close()
            colorOption?.close()
        }

        fun buildTransportControls() {
            if (activity != null) {
                val mediaController =
                    MediaControllerCompat.getMediaController(
                        requireActivity()
                    )
                val mediaMetadata = mediaController.metadata
                val playbackState = mediaController.playbackState
                // This is called even when playbackState is null, so onPlaybackStateChanged must
                // accept null.
                onPlaybackStateChanged(playbackState)

                if (mediaMetadata != null) {
                    Log.v(TAG, "Metadata: buildTransportControls")
                    updateMetadata(mediaMetadata)
                }
                updateProgress()
                // The position timer runs only while playing or buffering; paused or stopped
                // states leave it off.
                if (playbackState != null && (playbackState.state == PlaybackStateCompat.STATE_PLAYING
                            || playbackState.state == PlaybackStateCompat.STATE_BUFFERING)
                ) {
                    startPositionTimer()
                }

                // Register a Callback to stay in sync
                mediaController.registerCallback(this.controllerCallback)
            }
        }


        override fun onResume() {
            super.onResume()
            Log.v("Media", "Entrei final Resume")
            // This is reset on each resume, so onStop disconnects the browser unless metadata
            // arrives again before then.
            this.isMetadataReady = false
            // Focus on the fragment's view
            requireView().isFocusableInTouchMode = true
            requireView().requestFocus()
            val context = this
            requireView().setOnKeyListener(View.OnKeyListener { _ /* v */, keyCode, event ->

                handleBackKey(context, keyCode, event)

            })
            Log.v(TAG, "RESUME")
            this.fontStyleIndex = 1
            try {
                if (adView != null) {
                    val ref = adView!!
                    // The no-ads purchase flag is read again on every resume, so a purchase made
                    // while paused removes the banner here.
                    this.adsDisabled = this.prefs?.getBoolean("compra_noads", false) ?: false
                    if (this.adsDisabled) {
                        ref.removeAllViews()
                    } else {
                        ref.resume()
                    }
                }

            } catch (e: Exception) {
            }

            val testview = this.mainView.frameLayout
            if (testview.viewTreeObserver != null) {
                if (testview.viewTreeObserver.isAlive) {

                    // A listener is added on each resume, and startOnce is called on every global
                    // layout pass of the frame layout.
                    testview.viewTreeObserver.addOnGlobalLayoutListener {
                        startOnce(context)
                    }

                }
            }
        }

        override fun onStart() {
            super.onStart()
            Log.v(TAG, "START")
            // Position is restored from preferences with defaults of book "01O", chapter 1, verse
            // 1. prefs must be assigned before onStart, or the !! throws.
            this.bookId = prefs!!.getString("livro", "01O")
            this.chapter = prefs!!.getInt("cap", 1)
            this.currentVerseNumber = prefs!!.getInt("ver", 1)
            this.hasLoadedVerses = prefs!!.getBoolean("split", false)
            try {
                // Any exception from connect is ignored, so start continues without a media
                // session.
                if (this.mediaBrowser != null) {
                    this.mediaBrowser!!.connect()
                }
            } catch (e: Exception) {
            }
        }

        protected fun loadInterstitial() {
            if (!this.adsDisabled) {
                try {
                    val adRequest2 = AdRequest.Builder().build()
                    val adUnitId = getString(R.string.interstitial_ad_unit_id)

                    // Loading is asynchronous. Both outcomes clear isLoading so a later load can
                    // start, and a failure leaves interstitialAd null.
                    InterstitialAd.load(requireActivity(), adUnitId, adRequest2, object : InterstitialAdLoadCallback() {
                        override fun onAdLoaded(interstitialAd: InterstitialAd) {
                            Log.d(TAG, "Ad was loaded.")
                            this@MainNewFragment.interstitialAd = interstitialAd
                            this@MainNewFragment.isLoading = false
                        }

                        override fun onAdFailedToLoad(adError: LoadAdError) {
                            Log.d(TAG, adError.message)
                            this@MainNewFragment.interstitialAd = null
                            this@MainNewFragment.isLoading = false
                        }
                    })

                } catch (ignored: Exception) {
                    // Empty catch block
                } catch (ignored: OutOfMemoryError) {
                    // Empty catch block
                }
            }

            Log.v(logTag, "onCreate: 5 " + System.currentTimeMillis())
        }

        fun shareVerseOptions(msg: String, chapterNumberString: String?, verseNumberString: Int, verseNumber: Int, svver: String, msg2: String, useImage: Boolean) {
            // Titles and icons are matched by index, and the dialog passes that index to
            // shareVerse, so both arrays must keep the same order and length.
            val listTitles = arrayOf(
                "Facebook",
                "WhatsApp",
                getString(R.string.more),
                getString(R.string.messenger)
            )

            val listImage = arrayOf(
                R.drawable.ic_facebook_icon_24dp,
                R.drawable.ic_whatsapp_brands,
                R.drawable.ic_library_remote,
                R.drawable.ic_messenger_brands
            )

            val cccap = verseNumberString.toString()
            // The verse index is zero-based and shown one-based; verseNumber 4 gives "5".
            val vvver = (verseNumber + 1).toString()
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            val resInfo = requireActivity().packageManager.queryIntentActivities(intent, 0)
            Collections.reverse(resInfo)
            val adapter = IconArrayAdapter(activity, listTitles, listImage)
            if(useImage){
                val params = Bundle()
                // Example: chapterNumberString "X", verseNumberString 3 and verseNumber 4 give
                // "X_3_5".
                val item_id = chapterNumberString + "_" + cccap + "_" + vvver
                params.putString("item_id", item_id)
                params.putString("content_type", "versiculomain")
                params.putString("versionsid", this.version)
                params.putString("method", "Image")
                val intent = Intent(activity, ShareImageActivity::class.java)
                intent.putExtra("livrod", chapterNumberString)
                intent.putExtra("capd", cccap)
                intent.putExtra("verd", vvver)
                intent.putExtra("sver", svver)
                startActivity(intent)
            }else{
                val history = this
                val dlg = AlertDialog.Builder(requireActivity())
                    .setTitle(getString(R.string.action_share))
                    .setAdapter(adapter) { di, i1 ->
                        shareVerse(chapterNumberString, cccap, vvver, history, verseNumber, msg, msg2, svver, di, i1)
                    }
                    .show()

                // Cancelling a dialog also dismisses it, so on cancel both handlers run, the
                // cancel handler first.
                dlg.setOnCancelListener { dialog: DialogInterface -> history.onShareDialogDismiss(dialog) }
                dlg.setOnDismissListener { dialog: DialogInterface -> history.onOtherDialogDismiss(dialog) }
            }
        }

        fun shareNotes() {
            val map = textnotas.text.toString()
            val adRelevantTitle = getString(R.string.app_name)
            // The speech-bubble marker is stripped from the notes text; the book name is found
            // through the index ThemeUtils gives for bookId.
            val sharingM = "Explicação da passagem " + getBookNames()[ThemeUtils.getBookIndex(this.bookId)] + " " + chapter + ":" + map.replace("💬","") + " - $adRelevantTitle"
            val intent = Intent(android.content.Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, sharingM)
            // A failure to start the chooser is ignored and nothing is shared.
            try {
                startActivity(
                    Intent.createChooser(
                        intent,
                        getString(R.string.action_share)
                    )
                )
            } catch (e: Exception) {
            }
        }
        fun showInfoDialog() {
            val history = this
            AlertDialog.Builder(requireActivity())
                .setMessage(getString(R.string.info_tts))
                .setTitle(getString(R.string.info))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.ok)) { dialog, whichButton ->
                    history.onSubscribeClick(dialog, whichButton) }
                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                    dialog.dismiss() }
                .show()
        }

        /**
         * The list must use a LinearLayoutManager, or the cast throws. The item is placed at the
         * top edge with no offset.
         */
        fun RecyclerView.scrollToIndex(position: Int, duration: Int) {
            val scroller = ScaledLayoutManager(duration, this.context)
            scroller.targetPosition = position
            (this.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        }

        companion object {
            private val TAG: String = MainNewFragment::class.java.simpleName
        }
    }
