package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import adapters.VerseListAdapter
import billing.PurchaseListener
import app.binding.PlayerControlsBinding2
import callbacks.FragmentCallbacks
import androidx.core.text.HtmlCompat
import app.adapters2.ThemeUtils
import com.android.billingclient.api.BillingClient
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.comparar.CompareActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.livro.LivroActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import android.app.backup.BackupManager
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import androidx.fragment.app.Fragment
import java.util.concurrent.ScheduledFuture

class MainNewFragment :
    Fragment(),
    FragmentCallbacks {

    private var savedScroll: Int? = null
    private lateinit var scrollnotas: ScrollView
    private var billingClient: BillingClient? = null
    private var analytics: FirebaseAnalytics? = null
    private var verses: List<ModelVerses>? = null
    private var adapter: VerseListAdapter? = null
    private var textScale: Float? = null
    lateinit var labels: Array<String>
    private var bookId: String? = null
    lateinit var titles: Array<String>
    private var adView: AdView? = null
    private var cores: String? = null
    private var adLoaded = false
    private var appContext: Context? = null
    private var selectedIndex = 0
    private var bookName: String? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var mediaBrowser: MediaBrowserCompat? = null
    private var themeColor: Int? = null
    private var backupManager: BackupManager? = null
    private var verseCount = 0
    private var container: ViewGroup? = null
    private var progressFuture: ScheduledFuture<*>? = null
    private var lastPlaybackState: PlaybackStateCompat? = null
    private lateinit var mainView: PlayerControlsBinding2
    private var version = "acf"
    private var chapter = 1
    private var savedText: String? = null
    private var initialized = false
    private var pendingActionId = 0
    private val purchaseListener: PurchaseListener

    private fun onProgressTick() {
        updateProgress()
    }

    private fun onFirstTabClick(view: View) {
        // The action is stored first and runs after the interstitial step.
        pendingActionId = 2131362363
        showInterstitialIfDue()
    }

    private fun onSecondTabClick(view: View) {
        pendingActionId = 2131362370
        showInterstitialIfDue()
    }

    private fun onVideoClick(view: View) {
        openVideo()
    }

    private fun onNotiFabClick(view: View) {
        resetAudioUi()
    }

    /**
     * The flag is set before loading so repeated calls start only one ad load.
     */
    private fun loadAdOnce() {
        if (!adLoaded) {
            adLoaded = true
            loadAd()
        }
    }

    private fun onBuyNivClick(dialog: DialogInterface, which: Int) {
        startActivity(Intent(activity, NivLiveBuyActivity::class.java))
    }

    private fun onDialogNoop(dialog: DialogInterface, which: Int) {
        Unit
    }

    /**
     * Closing the dialog clears the selection and restores the buttons.
     */
    private fun onShareDialogDismiss(dialog: DialogInterface) {
        refreshVerseViews()
    }

    private fun onOtherDialogDismiss(d: DialogInterface) {
        refreshVerseViews()
    }

    private fun onOpenBookClick(view: View) {
        // This commit is synchronous, so the value is stored before the activity starts. Its
        // result arrives with request code 500.
        prefsEditor!!.putInt("tabcapo", 1).commit()
        // A failed launch or transition is swallowed, so the click then has no visible effect.
        try {
            stopPlayback()
            startActivityForResult(Intent(activity, LivroActivity::class.java), 500)
            requireActivity().overridePendingTransition(R.anim.slide_row_up, R.anim.slide_row_down)
        } catch (e: Exception) {
        }
    }

    private fun setupBillingClient() {
        // The client stays null when the fragment is not attached, but setupBilling is still
        // called.
        billingClient = activity
            ?.let {
                BillingClient.newBuilder(it)
                    .setListener(purchaseListener)
                    .enablePendingPurchases()
                    .build()
            }
        setupBilling()
    }

    /**
     * The banner width is converted from pixels to dp. The container is 0 wide before layout, so
     * the screen width is used then. For example, 1080 px at density 2.75 gives 392 dp.
     */
    private fun getAdaptiveAdSize(): AdSize {
        val display = activity?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        display?.getMetrics(outMetrics)
        val density = outMetrics.density

        var adWidthPixels = mainView.frameLayout.width.toFloat()
        if (adWidthPixels == 0f) adWidthPixels = outMetrics.widthPixels.toFloat()
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(requireContext(), adWidth)
    }

    private fun addBookmarks() {
        // The mask is sized from the selection rows but indexed up to verseCount, so verseCount
        // must not exceed that size. A 1 marks a bookmark written here, and undo removes exactly
        // those rows.
        val bmMask = IntArray(getVerseRows().size)

        for (i in 0 until verseCount) {
            bmMask[i] = 0
            if (getVerseRows()[i] != 1) continue

            val notiText  = Html.fromHtml(verses!![i].noti).toString()
            // The verse number is the first space-separated token of the note text, cut at "-".
            // For example, "3-4 text" gives "3", so a range is keyed by its first verse.
            val verseNum  = notiText.trim().split(" ").dropLastWhile { it.isEmpty() }
                .toTypedArray()[0].trim()
            val verseNo   = verseNum.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()

            // The key is bookmark_<bookNumber>_<chapter>_<verse>. removeBookmarks must build the
            // identical key or undo leaves the entry behind.
            prefsEditor!!.putString(
                "bookmark_${ThemeUtils.bookNumber(bookId)}_${chapter}_${verseNo[0]}",
                "${getBookNames()[ThemeUtils.bookNumber(bookId)]} $chapter: $notiText"
            ).commit()

            // The backup service is told after every write so the change is included in the next
            // backup.
            backupManager!!.dataChanged()
            bmMask[i] = 1

            try {
                val params = Bundle()
                params.putString("item_id", "${bookId}_${chapter}_${verseNo[0]}")
                params.putString("versionsid", version)
                analytics!!.logEvent("bookmark", params)
            } catch (e: Exception) {}
        }

        // The undo action holds this mask. removeBookmarks resets each entry to 0, so a second
        // undo does nothing.
        Snackbar.make(mainView.coordinatorLayout, getString(R.string.bookmark_added), Snackbar.LENGTH_LONG)
            .j0(Color.WHITE)
            .setAction(getString(R.string.undo)) { removeBookmarks(bmMask, it) }
            .show()

        resetAudioUi()
        refreshVerseViews()
    }

    private fun removeBookmarks(bmMask: IntArray, view: View) {
        for (i in 0 until verseCount) {
            // Only rows marked in the mask are touched, whatever the current selection is.
            if (bmMask[i] != 1) continue

            val notiText = Html.fromHtml(verses!![i].noti).toString().trim()
            val verseNum = notiText.split(" ").dropLastWhile { it.isEmpty() }
                .toTypedArray()[0].trim()
            val verseNo = verseNum.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()

            prefsEditor!!.remove(
                "bookmark_${ThemeUtils.bookNumber(bookId)}_${chapter}_${verseNo[0]}"
            ).commit()

            backupManager!!.dataChanged()
            bmMask[i] = 0
        }
    }

    private fun refreshVerseViews() {
        try {
            // Each selected row is reset: its colour is re-read, its selection flag is cleared and
            // the adapter is redrawn. An exception here is swallowed so the panel and button
            // handling below still runs.
            for (i in 0 until verseCount) {
                if (getVerseRows()[i] != 1) continue

                if (version.contentEquals("niv")) {
                    // For "niv", note text is restored only on rows whose note count is above
                    // zero.
                    if (getNoteCounts()[i]!! > 0) {
                        verses!![i].noti = getNotifications()[i]
                        verses!![i].notiHTML = HtmlCompat.fromHtml(getNotifications()[i].toString(), 0)
                    }
                }

                // The colour key uses i + 1, so it is keyed by 1-based verse number while the row
                // index is 0-based.
                cores = prefs!!.getString("cores_${ThemeUtils.bookNumber(bookId)}_${chapter}_${i + 1}", "")
                verses!![i].cores = cores
                verses!![i].getBookmarkBack = ThemeUtils.bookmarkBackground(verses!![i].cores, appContext)
                verses!![i].getTextColor = ThemeUtils.textColor(verses!![i].cores, appContext, themeColor)
                verses!![i].audiobar = 8
                getVerseRows()[i] = 0
            }
            adapter?.notifyDataSetChanged()
        } catch (e: Exception) {}

        try {
            if (notesPanel().visibility == View.VISIBLE) {
                notesPanel().visibility = View.GONE
                if (version.contentEquals("apostolica")) {
                    scrollnotas.visibility = View.GONE
                }
            }
            // The floating buttons and video come back only when both the notes panel and the
            // player controls are hidden.
            if (notesPanel().visibility == View.GONE) {
                if (mainView.playerControls.visibility == View.GONE) {
                    if (fabRight().visibility == View.GONE) {
                        fabRight().show()
                        fabRight().isClickable = true
                    }
                    if (fabLeft().visibility == View.GONE) {
                        fabLeft().show()
                        fabLeft().isClickable = true
                    }
                    showVideo(true)
                }
            }
            requireActivity().invalidateOptionsMenu()
        } catch (e: Exception) {}
    }

    private fun currentPlaybackPosition(): Int {
        // With no state received yet, this returns 0 without querying the media controller.
        if (lastPlaybackState == null) return 0

        // The controller's current state goes through the same handler as playback callbacks
        // before lastPlaybackState is read below.
        onPlaybackStateChanged(MediaControllerCompat.getMediaController(requireActivity()).playbackState)

        // While playing, the position is advanced by the time since the last update, scaled by the
        // speed. For example, 10000 ms reported 1500 ms ago at speed 1.0 gives 11500.
        var currentPosition = lastPlaybackState?.position ?: 0L
        if (lastPlaybackState?.state == PlaybackStateCompat.STATE_PLAYING) {
            // avança a posição pelo tempo decorrido desde a última atualização
            val timeDelta = (SystemClock.elapsedRealtime() - (lastPlaybackState?.lastPositionUpdateTime ?: 0L)).toInt()
            currentPosition += (timeDelta * (lastPlaybackState?.playbackSpeed ?: 0).toInt()).toLong()
        }
        return currentPosition.toInt()
    }

    private fun copyVerses() {
        try {
            val clipboard = activity
                ?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

            // This holds the 1-based number of the first selected verse and stays "1" when nothing
            // is selected.
            var versiculo = "1"
            var shareText = ""
            var verseFirst = true

            for (i in 0 until verseCount) {
                if (getVerseRows()[i] != 1) continue

                shareText += " ${Html.fromHtml(verses!![i].noti).toString().trim()}"

                if (verseFirst) {
                    versiculo = (i + 1).toString()
                    verseFirst = false
                }

                // The first regex empties the text between each "{" and "}", the second drops the
                // leftover "{}", and the third collapses double spaces. It runs over the whole
                // accumulated text every time.
                if (version.contentEquals("niv")) {
                    if (getNoteCounts()[i]!! > 0) {
                        // remove o texto das notas entre chaves
                        shareText = shareText
                            .replace("(?<=\\{).*?(?=\\})".toRegex(), "")
                            .replace("\\{\\}".toRegex(), "")
                            .replace("  ".toRegex(), " ")
                    }
                }

                try {
                    val params = Bundle()
                    params.putString("item_id", "${bookId}_${chapter}_${i + 1}")
                    params.putString("versionsid", version)
                    analytics!!.logEvent("copyverse", params)
                } catch (e: Exception) {}
            }

            var fullText = getString(R.string.app_name)
            version.contentEquals("kja")
            if (version.contentEquals("apostolica")) {
                fullText = getString(2131951676)
            }

            // The surrogate-pair character is removed from the copied text, and the link points at
            // the first selected verse.
            val sign =
                "${getBookNames()[ThemeUtils.bookNumber(bookId)]} $chapter:" +
                        shareText.replace("\uD83D\uDCAC", "").trim() +
                        "\n https://verses.example/app/$version/$bookId/$chapter/$versiculo"

            clipboard.setPrimaryClip(ClipData.newPlainText(getString(2131953066), sign))

            Snackbar.make(
                mainView.coordinatorLayout, getString(R.string.copied), Snackbar.LENGTH_LONG
            ).show()

            resetAudioUi()
            refreshVerseViews()
        } catch (e: Exception) {}
    }

    private fun shareVerse(
        livrod: String?,
        capd: String,
        verd: String,
        senl: Int,
        pretxt: String,
        acts: String,
        sver: String,
        dialogInterface: DialogInterface,
        i: Int
    ) {
        val params = Bundle()
        params.putString("item_id", "${livrod}_${capd}_${verd}")
        params.putString("content_type", "versiculomain")
        params.putString("versionsid", version)

        // Facebook
        if (i == 0) {
            Log.i("Facebook", "Entrei no log do Facebook")
            params.putString("method", "Facebook")
            // Without this check the share dialog is not shown at all.
            if (ShareDialog.canShow(ShareLinkContent::class.java)) {
                try {
                    val shareContent = ShareLinkContent.Builder()
                        .setContentUrl(
                            Uri.parse(
                                "https://verses.example/app/$version/$bookId/$chapter/$senl"
                            )
                        )
                        .setQuote(pretxt)
                        .build()
                    getShareDialog().show(shareContent)
                } catch (e: Exception) {
                    Log.v("Alex 3", e.toString())
                }
                Log.i("Facebook", "Entrei no log do Facebook 2")
            }
        }

        // WhatsApp
        if (i == 1) {
            params.putString("method", "WhatsApp")
            val sendIntent = Intent()
            sendIntent.setAction(Intent.ACTION_SEND)
            sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "$acts\n https://verses.example/app/$version/$livrod/$capd/$verd"
            )
            sendIntent.setType("text/plain")
            // Restricting to one package makes startActivity throw if that app is missing, and
            // that exception is swallowed.
            sendIntent.setPackage("com.whatsapp")
            try { startActivity(sendIntent) } catch (e: Exception) {}
        }

        // Imagem
        if (i == 2) {
            params.putString("method", "Image")
            val shareIntent = Intent(activity, ShareImageActivity::class.java)
            shareIntent.putExtra("livrod",      livrod)
            shareIntent.putExtra("capd",        capd)
            shareIntent.putExtra("verd",        verd)
            shareIntent.putExtra("sver",        sver)
            startActivity(shareIntent)
        }

        // Outros apps
        if (i == 3) {
            params.putString("method", "Other")
            val sendIntent = Intent(Intent.ACTION_SEND)
            sendIntent.type = "text/plain"
            sendIntent.putExtra(Intent.EXTRA_TEXT, pretxt)
            try {
                startActivity(
                    Intent.createChooser(sendIntent, getString(R.string.share_versicle))
                )
            } catch (e: Exception) {}
        }

        analytics!!.logEvent("share", params)
        refreshVerseViews()
    }

    private fun sendFeedbackEmail(body: String) {
        val recipients = arrayOf("contato@verses.example")
        val intent = Intent(Intent.ACTION_SEND).apply {
            data = Uri.parse("mailto:")
            type = "message/rfc822"
            putExtra(Intent.EXTRA_EMAIL, recipients)
            putExtra(
                Intent.EXTRA_SUBJECT,
                "${getString(R.string.app_name)} - Android - Feedback"
            )
            putExtra(Intent.EXTRA_TEXT, body)
        }
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.send_email_intent)))
        } catch (e: ActivityNotFoundException) {
            Snackbar.make(
                mainView.coordinatorLayout, getString(2131952811), Snackbar.LENGTH_LONG
            ).show()
        }
    }

    private fun onCompareClick(@Suppress("UNUSED_PARAMETER") v: View) {
        compareVerses()
    }

    private fun compareVerses() {
        // Only the first selected row opens a comparison.
        for (z in 0 until verseCount) {
            if (getVerseRows()[z] != 1) continue
            val intent = Intent(activity, CompareActivity::class.java)
            // This uses the selected row's verse number and falls back to 1 when verses or the
            // value is null.
            intent.putExtra("verd",    verses?.get(z)?.versiculo?.toInt() ?: 1)
            intent.putExtra("livrod",  bookId)
            intent.putExtra("capd",    chapter)
            startActivity(intent)
            break  // abre apenas o primeiro selecionado
        }
    }

}
