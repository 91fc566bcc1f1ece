package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import app.binding.PlayerControlsBinding2
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.util.Log
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import callbacks.FragmentCallbacks
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangSplitDialogActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings.FontMainActivity
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import database.ApostolicaDatabase
import database.BibleDatabaseHelper
import app.adapters2.ThemeUtils
import share.AdManager
import java.util.Random

class MainNewFragment : Fragment(), FragmentCallbacks {

    companion object {
        private val TAG: String = "MainNewFragment"
    }

    override fun onDestroy() {
        Log.v(TAG, "on: Entrei e Destroy o app")
        // adView is lateinit; the check avoids an exception when the fragment is destroyed before
        // the ad view was assigned.
        if (::adView.isInitialized) {
            adView.destroy()
        }
        // These are nullable and skipped if never opened.
        bibleDatabase?.close()
        colorOption?.close()
        cancelPendingTask()

        // Calling an observer that is no longer alive throws IllegalStateException, so liveness is
        // checked first.
        if (::mainView.isInitialized && mainView.mainLayout.viewTreeObserver != null && mainView.mainLayout.viewTreeObserver.isAlive) {
            mainView.mainLayout.viewTreeObserver.removeOnGlobalLayoutListener {
                noOp()
            }
        }
        super.onDestroy()
    }

    override fun selectBottomItem(itemId: Int) {

        // Does nothing when detached from an activity or when the bottom bar is absent.
        activity?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.selectedItemId = itemId

    }

    private var adsDisabled: Boolean = false
    private var analytics: FirebaseAnalytics? = null
    lateinit var shareDialog: AdManager
    lateinit var tup: LinearLayout
    private var bibleDatabase: BibleDatabaseHelper? = null
    var colorOption: ApostolicaDatabase? = null
    lateinit var titles: Array<String>
    lateinit var subtitles: Array<String>
    var adapter2: RecyclerView.A_2? = null
    private lateinit var adView: AdView
    private var context: Context? = null
    private var currentChapter = 0
    private var mediaBrowser: MediaBrowserCompat? = null
    lateinit var progressBar: ProgressBar
    var bookCursor: Cursor? = null
    var bookCursor2: Cursor? = null
    var typefaces = arrayOf(
        Typeface.DEFAULT, Typeface.MONOSPACE,
        Typeface.SANS_SERIF, Typeface.SERIF
    )

    private lateinit var mainView: PlayerControlsBinding2
    var lastTrackIndex: Int? = null
    private var adsEnabled2 = true
    var featureEnabled: Boolean? = null
    private var adChance = 0
    private var pendingActionId = 0

    /**
     * Runs whichever action pendingActionId holds; ids that match none of these, including the
     * initial 0, do nothing.
     */
    protected fun handleMenuAction() {
        if (pendingActionId == R.id.search) {
            startActivity(Intent(activity, NewBuscaActivity::class.java))
        }
        if (pendingActionId == R.id.next) {
            advanceToNextChapter()
        }

        if (pendingActionId == R.id.save) {
            saveReadingPosition()
        }
    }

    lateinit var currentVersion: String

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.listen -> {
                toggleAudio(true)
                return true
            }

            R.id.search -> {
                // Set before the ad branch because handleMenuAction reads pendingActionId, not the
                // menu item, so the action can run after the interstitial.
                pendingActionId = R.id.search
                if (!adsDisabled) {
                    // Randomly show an interstitial before running the action
                    val random = Random().nextInt(10) + 1
                    // Random value is 1..10, so adChance is the number of tenths that show an ad:
                    // 0 never shows one, 3 gives about 30%, and 10 or more always shows one.
                    if (random <= adChance) {
                        showInterstitialAd()
                    } else {
                        handleMenuAction()
                    }
                } else {
                    handleMenuAction()
                }
                return true
            }

            R.id.font -> {
                // Analytics failures are ignored so the font screen still opens.
                try {
                    val b1 = Bundle()
                    b1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main")
                    b1.putString("versionsid", version)
                    analytics?.logEvent("changeFont", b1)
                } catch (e: Exception) {

                }
                startActivity(Intent(activity, FontMainActivity::class.java))
                return true
            }

            R.id.split -> {
                try {
                    val b1 = Bundle()
                    b1.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "main")
                    b1.putString("versionsid", version)
                    analytics?.logEvent("changeSplit", b1)
                } catch (e: Exception) {

                }
                startActivity(Intent(activity, LangSplitDialogActivity::class.java))
                return true
            }

            R.id.update -> {
                refreshVerseViews()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
    lateinit var readtotalkey: String

    private var currentVerseNumber = 1

    fun getFontIndex(): Int {
        return currentVerseNumber
    }

    fun loadThemeColor() {
        // context!! throws if context is still null, so it must be set before this runs.
        currentChapter =
            ThemeUtils.resolveThemeColor(
                context!!,
                R.attr.colorPrimary
            )
    }
    var historyStack: ArrayList<String>? = null
    lateinit var selectedIndexes: Array<Int>
    lateinit var selectedPositions: IntArray
    /**
     * Sent as "versionsid" with the font and split analytics events.
     */
    private var version = "acf"
    private var verseCount: Int = 0

    fun setCurrentPage(r: Int) {
        this.verseCount = r
    }
}
