package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.backup.BackupManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import app.adapters2.ThemeUtils
import app.binding.PlayerControlsBinding2
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.academia.AcademiaMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho.CaminhoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.DevocionaisActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.VerseDayActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario.DicionarioActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.nivlivebuy.NivLiveBuyActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation
import com.google.android.gms.ads.AdView
import com.squareup.picasso.Picasso
import video.PlayVideoIntents
import adapters.VerseListAdapter
import callbacks.FragmentCallbacks
import java.util.ArrayList

class MainNewFragment : Fragment(), FragmentCallbacks {
    private var dataVersion: Int? = null

    private var bookName: String? = null
    private var bookId: String? = null
    private var savedChapter: Int? = null
    private var bookIndex: Int? = null
    /**
     * The current chapter starts at 1. A push "capw" can overwrite it, and saveReadingPosition
     * reads it.
     */
    private var chapter = 1
    private var verses: List<ModelVerses>? = null
    private var adapter: VerseListAdapter? = null
    private var fontScale: Float? = null

    /**
     * Set when a push supplies a verse number through "verw".
     */
    private var hasVerseRequest = false
    private var currentVerseNumber = 1
    private var highlightedVerses: ArrayList<Int>? = null

    var bookNameList: Array<String>? = null

    private var adView: AdView? = null

    private var context: Context? = null
    private var prefs: SharedPreferences? = null
    private var interstitialClickCount = 0
    private var prefsEditor: SharedPreferences.Editor? = null
    private var mediaBrowser: MediaBrowserCompat? = null
    private var backupManager: BackupManager? = null


    private var mainView: PlayerControlsBinding2? = null

    private var apostolicaPurchased: Boolean? = null

    /**
     * Opens the item only with Apostolica access and otherwise offers the subscription. All three
     * handlers pass the view tag stored under R.id.personagens as "item". FLAG_ACTIVITY_NEW_TASK
     * lets the start work even when view.context is not an Activity.
     */
    private fun handlePersonagensClick(mainNewFragment : MainNewFragment , view: View) {
        if (ThemeUtils.hasApostolicaAccess(mainNewFragment.bookId, mainNewFragment.apostolicaPurchased)) {
            val personagens = Intent(view.context, PersonagensInsideActivity :: class.java)
            personagens.putExtra("item", view.getTag(R.id.personagens).toString())
            personagens.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            view.context.startActivity(personagens)
        } else {
            mainNewFragment.showSubscribeDialog()
        }
    }

    private fun handleOfertasClick(mainNewFragment : MainNewFragment , view: View) {
        if (ThemeUtils.hasApostolicaAccess(mainNewFragment.bookId, mainNewFragment.apostolicaPurchased) ) {
            val ofertas = Intent(view.context, OfertasInsideActivity ::class.java)
            ofertas.putExtra("item", view.getTag(R.id.personagens).toString())
            ofertas.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            view.context.startActivity(ofertas)
        } else {
            mainNewFragment.showSubscribeDialog()
        }
    }

    private fun handleEstudosClick(mainNewFragment : MainNewFragment , view: View) {
        if (ThemeUtils.hasApostolicaAccess(mainNewFragment.bookId, mainNewFragment.apostolicaPurchased)) {
            val estudos = Intent(view.context, EstudosInsideActivity ::class.java)
            estudos.putExtra("item", view.getTag(R.id.personagens).toString())
            estudos.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            view.context.startActivity(estudos)
        } else {
            mainNewFragment.showSubscribeDialog()
        }
    }

    /**
     * Saves the position one chapter back, resets the verse to 1, then opens the annotation list.
     * Example: chapter 5 of the current book stores cap 4 under the same livro. Nothing is
     * committed and nothing navigates unless savedChapter is set, but dataVersion still becomes 1.
     */
    private fun saveReadingPosition() {
        prefsEditor!!.putInt("ver", 1)
        dataVersion = 1
        if (savedChapter != null) {
            if (chapter == 1) {
                // At chapter 1 the position moves to the previous book and stores savedChapter
                // rather than a computed chapter. A bookIndex of 0 wraps to the fixed code "66N"
                // with chapter 22.
                if (bookIndex == null  || bookIndex != 0){
                    // The previous book's code. Example: bookIndex 3 looks up the code at index 2.
                    val bookName2: String = ThemeUtils.bookCodeAt(bookIndex!! - 1)
                    prefsEditor!!.putString("livro", bookName2)
                    prefsEditor!!.putInt("cap", savedChapter!!)
                    prefsEditor!!.commit()
                } else {
                    prefsEditor!!.putInt("cap", 22)
                    prefsEditor!!.putString("livro", "66N")
                    prefsEditor!!.commit()
                }
            } else {
                prefsEditor!!.putInt("cap", chapter - 1)
                prefsEditor!!.putString("livro", bookId)
                prefsEditor!!.commit()
            }
            // Tells the backup service that the preferences changed, after the commit has already
            // written them.
            backupManager!!.dataChanged()

            // The position is already committed, so if navigation throws, the save is kept and the
            // error is dropped.
            try {
                val bundle = Bundle()
                // The interstitial click count goes to the annotation list with the navigation.
                bundle.putInt("nclickinterstitialA", interstitialClickCount)
                NavHostFragment.findNavController(this).navigate(R.id.annotation_list_new_main, bundle)
            } catch (e: Exception){
            }
        }
    }

    /**
     * Handles the launch intent's extras in one of two ways. A "classw" value routes to a screen.
     * Without it, "livrow", "capw" and "verw" act as a reading position. Every failure inside is
     * dropped by the outer catch.
     */
    private fun handlePushExtras() {
        try {
            val act = activity ?: return
            val intent = act.intent ?: return
            val extras = intent.extras ?: return

            val classw = extras.getString("classw")
            Log.v("Push", extras.toString())

            if (classw != null) {
                Log.v("Push", classw)
                // Defaults to 1 when prefs are missing. The value 1 means plan screens open
                // through the nav controller. Any other value selects a bottom item through the
                // host activity.
                val escolheumenu = prefs?.getInt("escolheumenu", 1) ?: 1
                // Removed before dispatch, so a recreated fragment does not route the same push
                // again.
                requireActivity().intent.removeExtra("classw")

                // Only exact matches route anywhere. An unknown value starts nothing, but the
                // extras are still cleared below.
                when {
                    classw.contentEquals("nivlivebuy") -> {
                        startActivity(Intent(act, NivLiveBuyActivity ::class.java))
                    }
                    classw.contentEquals("caminhoperfeito") -> {
                        startActivity(Intent(act, CaminhoMainActivity ::class.java))
                    }
                    classw.contentEquals("devocional") -> {
                        startActivity(Intent(act, DevocionaisActivity ::class.java))
                    }
                    classw.contentEquals("versedayshare") -> {
                        val dayshare = Intent(act, VerseDayActivity ::class.java)
                        dayshare.putExtra("intentshare", "share")
                        startActivity(dayshare)
                    }
                    classw.contentEquals("versedayimgshare") -> {
                        val dayshare = Intent(act, VerseDayActivity ::class.java)
                        dayshare.putExtra("intentshare", "imageshareimage")
                        startActivity(dayshare)
                    }
                    classw.contentEquals("mapa") -> {
                        startActivity(Intent(act, MapaActivity ::class.java))
                    }
                    classw.contentEquals("plano") -> {
                        if (escolheumenu == 1) {
                            NavHostFragment.findNavController(this).navigate(R.id.conditional_plan_main)
                        } else {
                            (activity as FragmentCallbacks).selectBottomItem(R.id.conditional_plan_main)
                        }
                    }
                    classw.contentEquals("newplano") -> {
                        if (escolheumenu == 1) {
                            NavHostFragment.findNavController(this).navigate(R.id.conditional_plan_main)
                        } else {
                            (activity as FragmentCallbacks).selectBottomItem(R.id.conditional_plan_main)
                        }
                    }
                    classw.contentEquals("newplanoapo") -> {
                        if (escolheumenu == 1) {
                            NavHostFragment.findNavController(this).navigate(R.id.conditional_plan_main)
                        } else {
                            (activity as FragmentCallbacks).selectBottomItem(R.id.conditional_plan_main)
                        }
                    }
                    classw.contentEquals("lang") -> {
                        startActivity(Intent(act, LangNewActivity ::class.java))
                    }
                    classw.contentEquals("academia") -> {
                        startActivity(Intent(act, AcademiaMainActivity ::class.java))
                    }
                    classw.contentEquals("bookmark") -> {
                        startActivity(Intent(act, CardBookmark ::class.java))
                    }
                    classw.contentEquals("busca") -> {
                        startActivity(Intent(act, NewBuscaActivity ::class.java))
                    }
                    classw.contentEquals("dicionario") -> {
                        startActivity(Intent(act, DicionarioActivity ::class.java))
                    }
                    classw.contentEquals("hinario") -> {
                    }
                    classw.contentEquals("notes") -> {
                        startActivity(Intent(act, CardNote ::class.java))
                    }
                    classw.contentEquals("pesquisa") -> {
                    }
                    classw.contentEquals("splitscreen") -> {
                    }
                    classw.contentEquals("land") -> {
                        startActivity(Intent(act, SubApostolicaActivity ::class.java))
                    }
                    classw.contentEquals("meusplanos") -> {
                    }
                    classw.contentEquals("oracaoapostolica") -> {
                        startActivity(Intent(act, OracaoAPOActivity ::class.java))
                    }
                    classw.contentEquals("inbox") -> {
                        startActivity(Intent(act, InboxMainActivity ::class.java))
                    }
                    classw.contentEquals("webview") -> {
                        try {
                            val url = extras.getString("urlw")
                            val title = extras.getString("titlew")
                            // Nothing happens without a "urlw" extra. The activity is checked
                            // because the dialog callbacks below use it.
                            if (url != null && activity != null) {
                                when {
                                    url.contains("links.example") -> {

                                        // This is the current activity's own intent object, not a
                                        // new one. The removals below therefore also strip the
                                        // push extras from the intent that is restarted, so the
                                        // relaunch does not come back into this branch.
                                        val dailyBible: Intent? = requireActivity().intent
                                        dailyBible?.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                                        dailyBible?.setData(Uri.parse(url))

                                        requireActivity().intent.removeExtra("classw")
                                        requireActivity().intent.removeExtra("urlw")
                                        requireActivity().intent.removeExtra("titlew")
                                        // Finishes before restarting so the activity is replaced
                                        // rather than stacked, and the URL travels as the intent
                                        // data.
                                        activity?.finish()
                                        startActivity(dailyBible)
                                    }
                                    url.contains("youtu.be") -> {

                                        Log.v("Push", "Entrei aqui $url")
                                        val dialogBuilder = AlertDialog.Builder(act)
                                        // ...set up the alert dialog
                                        // Get the layout inflater
                                        val inflater = requireActivity().layoutInflater
                                        val dialogView =
                                            inflater.inflate(R.layout.alert_dialog_video, null)

                                        dialogBuilder.setView(dialogView)

                                        dialogBuilder.setPositiveButton(R.string.confirmation_dialog_ok) { dialog: DialogInterface, which: Int ->

                                            val youtubeId = url.substringAfterLast("/")
                                            val intent =
                                                PlayVideoIntents.createPlayVideoIntent(activity, youtubeId)
                                            // If no app takes the video intent, or starting it
                                            // fails in any other way, the URL opens through
                                            // openLink with the push title.
                                            try {
                                                startActivity(intent)
                                            } catch (ex: ActivityNotFoundException) {
                                                ThemeUtils.openLink(activity, url, title)
                                            } catch (ex: Exception) {
                                                ThemeUtils.openLink(activity, url, title)
                                            }
                                            dialog.cancel()
                                        }

                                        dialogBuilder.setNegativeButton(android.R.string.cancel) { dialog: DialogInterface, which: Int -> dialog.cancel() }


                                        dialogBuilder.setTitle(getString(R.string.sharedpref_verse_of_day_video_title))
                                            .setMessage(title)
                                        val youtubeThumbnail =
                                            dialogView.findViewById<ImageView>(R.id.youtube_thumbnail)
                                        // Builds the thumbnail from the same id as the player. The
                                        // placeholder image also stands in when loading fails.
                                        Picasso.get()
                                            .load("https://img.youtube.com/vi/" + url.substringAfterLast("/") + "/sddefault.jpg")
                                            .placeholder(R.drawable.mais)
                                            .error(R.drawable.mais)
                                            .into(youtubeThumbnail)
                                        val videoDialog = dialogBuilder.create()
                                        // Cancels the dialog first, then behaves like the OK
                                        // button.
                                        youtubeThumbnail.setOnClickListener {
                                            // does the same as the Ok button
                                            videoDialog.cancel()
                                            val youtubeId = url.substringAfterLast("/")
                                            val intent =
                                                PlayVideoIntents.createPlayVideoIntent(activity, youtubeId)
                                            try {
                                                startActivity(intent)
                                            } catch (ex: ActivityNotFoundException) {
                                                ThemeUtils.openLink(activity, url, title)
                                            } catch (ex: Exception) {
                                                ThemeUtils.openLink(activity, url, title)
                                            }
                                        }
                                        videoDialog.show()
                                    }
                                    else -> {
                                        // Any other URL opens through openLink.
                                        ThemeUtils.openLink(act, url, title)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            Log.v("Push", "Deu erro ${e.message}")
                        }
                    }
                    classw.contentEquals("games") -> {

                        startActivity(Intent(act, GameMainActivity ::class.java))
                    }
                    classw.contentEquals("profetizando") -> {
                        val profetizando = Intent(act, ProfetizandoMainActivity ::class.java)
                        profetizando.putExtra("tipo", "profetizando")
                        startActivity(profetizando)
                    }
                    classw.contentEquals("talmidim") -> {

                        startActivity(Intent(act, TalmidimActivityAnimation ::class.java))
                    }
                    classw.contentEquals("miaf") -> {
                        val gdjd = Intent(act, ProfetizandoMainActivity ::class.java)
                        gdjd.putExtra("tipo", "miaf")
                        startActivity(gdjd)
                    }
                    classw.contentEquals("lumo") -> {
                        val profetizando = Intent(act, ProfetizandoMainActivity ::class.java)
                        profetizando.putExtra("tipo", "lumo")
                        startActivity(profetizando)
                    }
                    classw.contentEquals("nmm") -> {
                        val profetizando = Intent(act, ProfetizandoMainActivity ::class.java)
                        profetizando.putExtra("tipo", "tab_devocionais_nmn_1")
                        startActivity(profetizando)
                    }
                }


                // Drops every remaining extra once a route has been handled.
                requireActivity().intent.replaceExtras(null as Bundle?)
            } else {
                val urlw = extras.getString("livrow")
                if (urlw != null) {
                    // Converts the book name from the push into the internal book code.
                    bookId = ThemeUtils.toBookCode(urlw)
                    requireActivity().intent.removeExtra("livrow")
                }
                val titlew = extras.getString("capw")
                if (titlew != null) {
                    // Strips everything except digits and dots. Example: "cap 12" gives 12. A
                    // value with no digits, or one like "3.5", makes toInt throw. The outer catch
                    // then swallows it and the final replaceExtras is skipped.
                    chapter  = titlew.replace("[^\\d.]".toRegex(), "").toInt()
                    requireActivity().intent.removeExtra("capw")
                }
                val ver = extras.getString("verw")
                if (ver != null) {
                    // Only a verse extra triggers saving and reloading. A book or chapter alone
                    // just updates the fields.
                    hasVerseRequest = true
                    currentVerseNumber  = ver.replace("[^\\d.]".toRegex(), "").toInt()
                    requireActivity().intent.removeExtra("verw")
                    // Stores the requested verse, chapter and book as the saved position, then
                    // reopens this destination so it loads there.
                    prefsEditor?.putInt("ver", currentVerseNumber)
                    prefsEditor?.putInt("cap", chapter)
                    prefsEditor?.putString("livro", bookId)
                    prefsEditor?.commit()
                    backupManager?.dataChanged()
                    NavHostFragment.findNavController(this).navigate(R.id.main_new_fragment)
                }
            }

            // Clears the extras on the deep-link path too, so the position is not applied again on
            // recreation.
            requireActivity().intent.replaceExtras(null as Bundle?)

        } catch (e: Exception) {
        }
    }

}
