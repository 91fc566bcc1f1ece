package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings

import android.content.Intent
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceActivity
import android.preference.PreferenceFragment
import com.pelnevio.bibleoffline_pt_ra.R

/**
 * Settings screen, opened from the profile tab with EXTRA_SHOW_FRAGMENT = GeneralPreferenceFragment
 * and EXTRA_NO_HEADERS.
 */
@Suppress("DEPRECATION")
class SettingsActivity : PreferenceActivity() {

    // Only this screen's own fragment may be shown through EXTRA_SHOW_FRAGMENT.
    override fun isValidFragment(fragmentName: String?): Boolean =
        GeneralPreferenceFragment::class.java.name == fragmentName

    /** Links to the reading settings and to the home-style chooser. */
    class GeneralPreferenceFragment : PreferenceFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val context = activity
            val screen = preferenceManager.createPreferenceScreen(context)
            val leitura = Preference(context)
            leitura.setTitle(R.string.settings_leitura)
            leitura.intent = Intent(context, FontMainActivity::class.java)
            screen.addPreference(leitura)
            val menu = Preference(context)
            menu.setTitle(R.string.settings_menu)
            menu.intent = Intent(context, EscolherVersaoActivity::class.java)
            screen.addPreference(menu)
            preferenceScreen = screen
        }
    }
}
