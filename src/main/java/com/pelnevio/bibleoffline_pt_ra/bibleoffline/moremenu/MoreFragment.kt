package com.pelnevio.bibleoffline_pt_ra.bibleoffline.moremenu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer

/**
 * The "more" tab (moreFragment, /more/ links). The code names no screens for it, so it shows
 * only its title.
 */
class MoreFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = TextView(requireContext())
        text.setPadding(48, 48, 48, 48)
        text.setText(R.string.nav_mais)
        return text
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
