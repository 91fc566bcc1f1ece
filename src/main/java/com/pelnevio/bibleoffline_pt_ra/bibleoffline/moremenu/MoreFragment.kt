package com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.academia.AcademiaMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.ai.BibliaAiActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.ApostolicaMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho.CaminhoMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.igrejas.MainIgrejasActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lojajfa.LojaJFAActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.news.NewsActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.podcast.PodcastActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.reels.ReelsActivity

/**
 * The "more" tab (moreFragment, /more/ links): a list of the screens the homes have no other way
 * into. A screen with a push route (a "classw" value) that both readers route opens through it: the
 * home is started again with that value and its reader (or split reader) routes it; the others open
 * directly.
 */
class MoreFragment : Fragment() {

    private val screens = listOf(
        R.string.dictionary_main_title to "dicionario",
        R.string.mapa_viagens to "mapa",
        R.string.hinario_title to "hinario",
        R.string.academia to AcademiaMainActivity::class.java,
        R.string.jogoscominternet to "games",
        R.string.cpaim to CaminhoMainActivity::class.java,
        R.string.devocionais to "devocional",
        R.string.more_profetizando to "profetizando",
        R.string.more_talmidim to "talmidim",
        R.string.menu_meusplanos to "meusplanos",
        R.string.nearby_churches to MainIgrejasActivity::class.java,
        R.string.txt_news to NewsActivity::class.java,
        R.string.more_podcast to PodcastActivity::class.java,
        R.string.more_reels to ReelsActivity::class.java,
        R.string.menu_apostolica to ApostolicaMainActivity::class.java,
        R.string.loja_jfa_title to LojaJFAActivity::class.java,
        R.string.more_ai to BibliaAiActivity::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(requireContext())
        list.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, screens.map { getString(it.first) })
        list.setOnItemClickListener { _, _, position, _ ->
            val screen = screens[position].second
            if (screen is String) {
                // As the other callers of the route: escolheumenu 1 (the default) picks the drawer home.
                val menu = requireContext().getSharedPreferences("Options", Context.MODE_PRIVATE).getInt("escolheumenu", 1)
                val home = Intent(requireContext(), if (menu == 1) YourAppMainActivityDrawer::class.java else YourAppMainActivity::class.java)
                home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                home.putExtra("classw", screen)
                startActivity(home)
            } else {
                startActivity(Intent(requireContext(), screen as Class<*>))
            }
        }
        return list
    }

    override fun onResume() {
        super.onResume()
        // The home shows its progress bar when a tab is picked; this tab is ready at once.
        val host = activity
        if (host is YourAppMainActivity) {
            host.setToolbarTitle("  " + getString(R.string.nav_mais))
            host.setOverlayVisible(false)
        } else if (host is YourAppMainActivityDrawer) {
            host.setToolbarTitle("  " + getString(R.string.nav_mais))
            host.setProgressVisible(false)
        }
    }
}
