package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import adapters.VerseListAdapter
import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import callbacks.FragmentCallbacks
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import app.binding.PlayerControlsBinding2
import java.util.ArrayList
import kotlin.math.abs
import utils.BibleUtils

class MainNewFragment : Fragment(), FragmentCallbacks {
    companion object {
        private val TAG = MainNewFragment::class.java.simpleName
    }
    private lateinit var mainView: PlayerControlsBinding2
    private var bookId: String? = null
    private var chapter: Int = 1
    private var verseCount: Int = 0
    private var version: String = "acf"
    private var background: String? = null

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var context: Context? = null
    private var themeMode: Int? = null
    private var selectedCores: String? = null
    private var fontScale: Float? = null
    private var apostolicaPurchased: Boolean? = null
    private var versionName: String? = null
    private var bgMusic: Boolean = false
    private var container: ViewGroup? = null
    private lateinit var scrollnotas: ScrollView
    private lateinit var textnotas: TextView
    lateinit var bottomBar: LinearLayout
    private var adView: AdView? = null
    private var interstitialAd: InterstitialAd? = null

    private var verses: List<ModelVerses>? = null
    lateinit var bookNameList: Array<String>
    private var highlightedVerses: ArrayList<Int>? = null
    private var audioStarted = false
    private var isAdLoaded = false
    private var backupManager: BackupManager? = null
    private var coresList: ArrayList<CoresModel?> = ArrayList()
    private var adapter: VerseListAdapter? = null

    private fun setupAdapter() {
        adapter = VerseListAdapter(verses, requireContext()).apply {
            setClickListener(object : VerseListAdapter.VerseClickListener {
                // A single detector serves every row, so the down and up events of one fling are
                // measured together.
                private val gestureDetector =
                    GestureDetector(
                        getHostContext(this@MainNewFragment),
                        SwipeGestureListener(),
                    )

                override fun onItemClick(
                    position: Int,
                    view: View,
                ) {
                    Log.d("Pergunta", "Vou clicar -1")
                    Log.d("Pergunta", "onItemClick pos = $position")
                    Log.d("Pergunta", "Vou clicar 0")
                    updateIndex(this@MainNewFragment, position)
                    Log.d("Pergunta", "Vou clicar 1")
                }

                override fun onItemLongClick(
                    position: Int,
                    view: View,
                ) {
                    Log.d("Pergunta", "onItemLongClick pos = $position")
                    updateIndex(this@MainNewFragment, position)
                }

                override fun onItemTouch(
                    position: Int,
                    view: View,
                    event: MotionEvent,
                ) {
                    gestureDetector.onTouchEvent(event)
                }

                private inner class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
                    /**
                     * MotionEvent coordinates are in pixels and fling velocities in pixels per
                     * second, so these limits are 50 px of travel and 100 px/s.
                     */
                    private val SWIPE_THRESHOLD = 50
                    private val SWIPE_VELOCITY_THRESHOLD = 100

                    /**
                     * This claims the down event, which SimpleOnGestureListener declines by
                     * default.
                     */
                    override fun onDown(e: MotionEvent) = true.also { Log.d("Pergunta", "onDown ") }

                    override fun onFling(
                        e1: MotionEvent?,
                        e2: MotionEvent,
                        velocityX: Float,
                        velocityY: Float,
                    ): Boolean {
                        Log.d("Pergunta", "onFling")
                        try {
                            // e1 is nullable in the platform signature. Without a start event no
                            // distance can be measured, so the fling is reported as not handled.
                            val diffY = e2.y - (e1?.y ?: return false)
                            val diffX = e2.x - (e1?.x ?: return false)
                            Log.v("Pergunta", "SWIPE " + abs(diffX) + " Velo: " + abs(velocityX))
                            // The dominant axis decides the direction, so a diagonal counts only
                            // once. For diffX = 80, diffY = 30 and velocityX = 150, both limits
                            // are passed and diffX > 0 gives a right swipe. For diffX = -40 the 50
                            // pixel limit fails and nothing fires.
                            if (abs(diffX) > abs(diffY)) {
                                if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                                    if (diffX > 0) {
                                        onRightSwipe()
                                    } else {
                                        onLeftSwipe()
                                    }
                                }
                            } else if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                                if (diffY > 0) {
                                    onBottomSwipe()
                                } else {
                                    onTopSwipe()
                                }
                            }
                            // This returns true whenever both distances were measured, even if no
                            // threshold was passed, so every fling with a start event counts as
                            // consumed.
                            return true
                        } catch (ex: Exception) {
                        }
                        return false
                    }
                }

                // A swipe with the finger moving left to right calls refreshPlayback, and the
                // opposite direction calls resetState. Vertical swipes only log.
                fun onRightSwipe() {
                    refreshPlayback(this@MainNewFragment)
                    Log.d("Pergunta", "right 2")
                }

                fun onLeftSwipe() {
                    resetState(this@MainNewFragment)
                    Log.d("Pergunta", "left 2")
                }

                fun onTopSwipe() {
                    Log.d("Pergunta", "top 2")
                }

                fun onBottomSwipe() {
                    Log.d("Pergunta", "bottom 2")
                }
            })
        }
        mainView.versesList.adapter = adapter
    }

    private fun setupViews() {
        try {
            // A non-null versionName takes priority over the name derived from the version code.
            val bookName = if (versionName != null) versionName.toString() else BibleUtils.convertSQL(version)
            // With book name "X", chapter 3 and name "Y", the title reads "X 3 - Y".
            mainView.titleText.text =
                String.format(
                    "%s %d - %s",
                    bookNames[BibleUtils.bookIndex(bookId)],
                    chapter,
                    bookName,
                )
            Log.v(TAG, "Entrei aqui no showCustom")
            mainView.toggleButton.setOnClickListener { view: View -> toggleNotesVisibility(view) }
            mainView.musicSwitch.setOnCheckedChangeListener { _: CompoundButton?, isChecked: Boolean -> onMusicSwitch(isChecked) }
            mainView.stopButton.setOnClickListener { view: View -> onPlayClick(view) }
            mainView.stopButtonCollapsed.setOnClickListener { view: View -> onPauseClick(view) }
        } catch (ex: NullPointerException) {
            Log.v("score error", ex.toString())
            return
        }
        try {
            mainView.seekBar.setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: SeekBar?,
                        progress: Int,
                        fromUser: Boolean,
                    ) {
                        // Progress changes made from code arrive with fromUser false and never
                        // turn into a seek.
                        if (fromUser) {
                            val mediaController =
                                MediaControllerCompat
                                    .getMediaController(
                                        this@MainNewFragment.requireActivity(),
                                    )
                            // A drag is forwarded as a seek only while the session reports
                            // STATE_PLAYING. Otherwise only the bar moves.
                            if (mediaController
                                    .c()
                                    .g() == PlaybackStateCompat.STATE_PLAYING
                            ) {
                                audioStarted = true
                                mediaController.f().f(progress.toLong())
                            }
                        }
                    }

                    // While the thumb is held the pending task is cancelled. It is restarted
                    // through startPositionTimer when the thumb is released.
                    override fun onStartTrackingTouch(seekBar: SeekBar?) {
                        Log.v(TAG, "onStartTrackingTouch")
                        audioStarted = true
                        cancelPendingTask()
                    }

                    override fun onStopTrackingTouch(seekBar: SeekBar?) {
                        Log.v(TAG, "onStopTrackingTouch")
                        audioStarted = false
                        startPositionTimer()
                    }
                },
            )
        } catch (ex: Exception) {
            try {
                Log.v(TAG, ex.toString())
            } catch (npe: NullPointerException) {
                Log.v("score error", npe.toString())
                return
            }
        }
        try {
            mainView.playButton.setImageResource(2131231186)
            mainView.playButton.setOnClickListener { view: View -> onPreviousClick(view) }
            mainView.playButtonCollapsed.setImageResource(2131231186)
            mainView.playButtonCollapsed.setOnClickListener { view: View -> onNextClick(view) }
            mainView.backButton.setOnClickListener { view: View -> onVolumeClick(view) }
            mainView.backButtonCollapsed.setOnClickListener { view: View -> onShareClick(view) }
            mainView.nextButton.setOnClickListener { view: View -> onCopyClick(view) }
            mainView.nextButtonCollapsed.setOnClickListener { view: View -> onCloseClick(view) }
            // If fontScale is still null, this throws and the speed label keeps no click listener.
            // The buttons above are already bound by then.
            mainView.speedText.text = toSpeedLabel(fontScale!!)
            mainView.speedText.setOnClickListener { view: View -> onFontSizeClick(view) }
        } catch (ex: NullPointerException) {
            Log.v("score error", ex.toString())
        }
    }

    // Selects or deselects the verse at the given position and refreshes its colours and notes.
    private fun toggleVerse(pos: Int) {
        Log.d("Pergunta", "Cheguei no inicio 0")
        try {
            Log.d("Pergunta", "Cheguei no inicio")
            requireActivity().invalidateOptionsMenu()
            // A verseRows value of 1 marks the row at that position as selected and 0 as not
            // selected.
            if (pos <= verseCount) {
                // Deselecting restores the colour saved for the verse. The key uses the 1-based
                // verse number, so bookIndex 5, chapter 3 and pos 0 read "cores_5_3_1". A missing
                // key yields "".
                if (verseRows[pos] == 1) {
                    // For "niv" the note text shown switches between notes[pos] while selected and
                    // notifications[pos] after deselection. A null noteCounts entry throws and
                    // ends up in the catch below.
                    if (version.contentEquals("niv") && noteCounts[pos]!! > 0) {
                        verses!![pos].noti = notifications[pos]
                        verses!![pos].notiHTML = HtmlCompat.fromHtml(notifications[pos].toString(), 0)
                    }
                    selectedCores = prefs!!.getString("cores_" + BibleUtils.bookIndex(bookId) + "_" + chapter + "_" + (pos + 1), "")
                    verses!![pos].cores = selectedCores
                    verses!![pos].getBookmarkBack = BibleUtils.getCorColor(selectedCores, context)
                    verses!![pos].getTextColor = BibleUtils.getTextColor(selectedCores, context, themeMode)
                    verseRows[pos] = 0
                } else {
                    verseRows[pos] = 1
                    if (version.contentEquals("niv") && noteCounts[pos]!! > 0) {
                        verses!![pos].noti = notes[pos]
                        verses!![pos].notiHTML = HtmlCompat.fromHtml(notes[pos].toString(), 0)
                    }
                    if (version.contentEquals("apostolica")) {
                        if (BibleUtils.hasAccess(bookId, apostolicaPurchased)) {
                            textnotas.text = footnotes[pos]
                        } else {
                            textnotas.text = getString(2131951712) + "\n"
                        }
                        // The notes scroll resets to the top for each newly selected verse, and it
                        // is hidden when the verse has no footnote.
                        scrollnotas.scrollTo(0, 0)
                        if (footnotes[pos] == null) scrollnotas.visibility = 4
                    }
                    showReadingControls(pos)
                    selectedCores = prefs!!.getString("cores_" + BibleUtils.bookIndex(bookId) + "_" + chapter + "_" + (pos + 1), "")
                    // This marks as selected the colour chip whose colour equals the one saved for
                    // this verse.
                    for (index in 0 until coresList.size) if (coresList[index] != null) {
                        coresList[index]?.setSelButton(coresList[index]?.intCor == BibleUtils.getCorColor(selectedCores, requireContext()))
                    }
                    mainView.colorsList.adapter?.notifyDataSetChanged()
                    // While selected the verse is painted "cinza". The saved colour stays in
                    // preferences and is read back on deselection.
                    verses!![pos].cores = "cinza"
                    verses!![pos].getBookmarkBack = BibleUtils.getCorColor(verses!![pos].cores, context)
                    verses!![pos].getTextColor = BibleUtils.getTextColor(verses!![pos].cores, context, themeMode)
                }
            }
            adapter!!.notifyDataSetChanged()
            var select = false
            // This scans every row after each change. Only when no row is left selected is the
            // audio UI reset.
            for (i in 0 until verseCount) {
                if (verseRows[i] == 1) {
                    select = true
                }
            }
            if (!select) {
                resetAudioUi()
            }
            Log.d("Pergunta", "Cheguei no final")
        } catch (ex: Exception) {
            Log.d("Pergunta", "Error pos = " + ex.localizedMessage)
        }
    }

    // Switches the player controls between the expanded and the collapsed layout.
    private fun toggleNotesVisibility(view: View) {
        // The current layout is read from expandedPanel alone, so every view here must be switched
        // in the same step to stay consistent.
        if (mainView.expandedPanel.visibility == View.VISIBLE) {
            mainView.expandedPanel.visibility = View.GONE
            mainView.expandedHeader.visibility = View.GONE
            mainView.speedText.visibility = View.GONE
            mainView.expandedSeekLayout.visibility = View.GONE
            mainView.expandedFooter.visibility = View.GONE
            mainView.stopButtonCollapsed.visibility = View.VISIBLE
            mainView.stopButton.visibility = View.GONE
            mainView.backButtonCollapsed.visibility = View.VISIBLE
            mainView.playButtonCollapsed.visibility = View.VISIBLE
            mainView.nextButtonCollapsed.visibility = View.VISIBLE
        } else {
            mainView.expandedPanel.visibility = View.VISIBLE
            mainView.expandedHeader.visibility = View.VISIBLE
            mainView.speedText.visibility = View.VISIBLE
            mainView.expandedSeekLayout.visibility = View.VISIBLE
            mainView.expandedFooter.visibility = View.VISIBLE
            // In the expanded layout the collapsed stop button becomes INVISIBLE rather than GONE,
            // so it keeps its space in the layout.
            mainView.stopButtonCollapsed.visibility = View.INVISIBLE
            mainView.stopButton.visibility = View.VISIBLE
            mainView.backButtonCollapsed.visibility = View.GONE
            mainView.playButtonCollapsed.visibility = View.GONE
            mainView.nextButtonCollapsed.visibility = View.GONE
        }
    }

    private fun onMusicSwitch(isChecked: Boolean) {
        try {
            prefsEditor?.putBoolean("bgmusicpref", isChecked)
            // commit() writes synchronously, so the preference is stored before the media
            // controller call that follows.
            prefsEditor?.commit()
            bgMusic = isChecked
            MediaControllerCompat.getMediaController(requireActivity()).f().j()
            mainView.playButton.setImageResource(2131231193)
            mainView.playButtonCollapsed.setImageResource(2131231193)
            if (!bgMusic) {
                background = "sfundo"
            } else {
                background = "16"
            }
        } catch (ex: Exception) {
        }
    }

    private fun onPlayClick(view: View) {
        MediaControllerCompat.getMediaController(requireActivity()).f().j()
        try {
            hideAudioPanel()
            refreshVerseViews()
        } catch (ex: Exception) {
        }
    }

    private fun onPauseClick(view: View) {
        MediaControllerCompat.getMediaController(requireActivity()).f().j()
        try {
            hideAudioPanel()
            refreshVerseViews()
        } catch (ex: Exception) {
        }
    }

    private fun onPreviousClick(view: View) {
        playMetadata()
    }

    private fun onNextClick(view: View) {
        playMetadata()
    }

    private fun onVolumeClick(view: View) {
        audioBack()
    }
}
