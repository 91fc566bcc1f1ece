package com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.busca.NewBuscaActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.dicionario.DicionarioActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GameMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.lang.LangNewActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa.MapaActivity

/**
 * The "more" tab (moreFragment, /more/ links): a list of the screens that the homes' links open.
 */
class MoreFragment : Fragment() {

    private val entries: List<Pair<Int, Class<out Activity>>> = listOf(
        R.string.more_busca to NewBuscaActivity::class.java,
        R.string.more_versoes to LangNewActivity::class.java,
        R.string.more_dicionario to DicionarioActivity::class.java,
        R.string.more_mapas to MapaActivity::class.java,
        R.string.more_jogos to GameMainActivity::class.java,
        R.string.more_mensagens to InboxMainActivity::class.java
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = ListView(context)
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, entries.map { getString(it.first) })
        list.setOnItemClickListener { _, _, position, _ -> startActivity(Intent(context, entries[position].second)) }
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
