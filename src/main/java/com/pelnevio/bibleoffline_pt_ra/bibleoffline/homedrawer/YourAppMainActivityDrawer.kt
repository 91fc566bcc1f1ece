package com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.core.view.MenuItemCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import app.adapters2.ThemeUtils
import app.binding.DrawerMainBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.bookmark.CardBookmark
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.fechar.FecharActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.HomeLinksActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.notes.CardNote
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.Callback
import kotlin.jvm.internal.Ref
import java.text.Normalizer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Home screen with a side drawer (pref escolheumenu 1, the default). It hosts the reader and the
 * other screens of your_app_nav_graph, the graph of the bottom-nav home; the drawer lists them and
 * the bookmark and note screens, with a search filter and count badges. It handles the link Splash
 * hands on as the bottom-nav home does.
 */
class YourAppMainActivityDrawer : HomeLinksActivity() {

    private lateinit var binding: DrawerMainBinding
    private var optionsVisible = true

    // Visibility of each drawer item by position before any search; the search filter keeps it.
    var menuVisibility = BooleanArray(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Theme from pref modo, set before super.onCreate as in the bottom-nav home.
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        themeMode = prefs?.getInt("modo", 0) ?: 0
        if (themeMode >= 1) setTheme(ThemeUtils.getThemeForMode(themeMode, false))

        super.onCreate(savedInstanceState)

        binding = DrawerMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        title = ""
        setSupportActionBar(binding.toolbar)
        val toggle = ActionBarDrawerToggle(this, binding.drawerLayout, binding.toolbar, R.string.drawer_open, R.string.drawer_close)
        binding.drawerLayout.addDrawerListener(toggle)
        toggle.syncState()

        // The nav host goes into fragment_container once; after a recreation it is restored.
        var navHost = supportFragmentManager.findFragmentById(binding.fragmentContainer.id) as NavHostFragment?
        if (navHost == null) {
            navHost = NavHostFragment()
            supportFragmentManager.beginTransaction().replace(binding.fragmentContainer.id, navHost)
                .setPrimaryNavigationFragment(navHost).commitNow()
        }
        val navController = navHost.navController
        val navGraph = navController.navInflater.inflate(R.xml.your_app_nav_graph)
        // Like the bottom-nav home: the split reader opens first when split is on.
        if (prefs?.getBoolean("split", false) == true) navGraph.setStartDestination(R.id.bibliaPlayerDestination)
        navController.graph = navGraph

        val navigationView = binding.navigationView
        navigationView.inflateMenu(R.menu.drawer_menu)
        menuVisibility = BooleanArray(navigationView.menu.size()) { navigationView.menu.getItem(it).isVisible }
        val search = navigationView.inflateHeaderView(R.layout.drawer_header).findViewById<SearchView>(R.id.drawer_search)!!
        search.setOnQueryTextListener(MenuSearchListener(navigationView, this))
        navigationView.setNavigationItemSelectedListener { item -> onDrawerItemSelected(navController, item) }
        handleAppLinks()
        handleDynamicLink()
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch { updateBadges(binding.navigationView) }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean = super.onCreateOptionsMenu(menu) && optionsVisible

    /**
     * Back closes an open drawer; at the task root it opens the closing screen, as in the
     * bottom-nav home.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
            binding.drawerLayout.closeDrawer(GravityCompat.START)
            return true
        }
        return if (keyCode == KeyEvent.KEYCODE_BACK && isTaskRoot) {
            try { startActivity(Intent(this, FecharActivity::class.java)) } catch (_: Exception) {}
            true
        } else super.onKeyDown(keyCode, event)
    }

    private fun onDrawerItemSelected(navController: NavController, item: MenuItem): Boolean {
        binding.drawerLayout.closeDrawer(GravityCompat.START)
        when (item.itemId) {
            R.id.marcadores -> startActivity(Intent(this, CardBookmark::class.java))
            R.id.anotacoes_navdrawer -> startActivity(Intent(this, CardNote::class.java))
            else -> navController.navigate(item.itemId)
        }
        return true
    }

    /** A link's screen opens through its drawer entry, as the bottom-nav home selects its tab. */
    override fun selectBottomItem(itemId: Int) {
        binding.navigationView.menu.performIdentifierAction(itemId, 0)
    }

    fun setToolbarTitle(title: String) {
        binding.toolbar.title = title
        // Light themes get white title text, the others black, as in the bottom-nav home.
        if (ThemeUtils.usesWhiteToolbarIcons(themeMode)) binding.toolbar.setTitleTextColor(Color.WHITE) else binding.toolbar.setTitleTextColor(Color.BLACK)
    }

    fun refreshOptionsMenu() {
        invalidateOptionsMenu()
    }

    /** Shows or hides this activity's own options; a fragment's options stay as the fragment sets them. */
    fun setOptionsVisible(visible: Boolean) {
        optionsVisible = visible
        invalidateOptionsMenu()
    }

    fun setProgressVisible(visible: Boolean) {
        binding.progressBar.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Removes combining marks after NFD, for example "Anotações" becomes "Anotacoes". */
    fun stripAccents(s: String): String {
        val nfdNormalizedString = Normalizer.normalize(s, Normalizer.Form.NFD)
        return "[\\p{InCombiningDiacriticalMarks}]".toRegex().replace(nfdNormalizedString, "")
    }


    private class MenuSearchListener(
        private val view: NavigationView,
        private val drawer: YourAppMainActivityDrawer
    ) : SearchView.OnQueryTextListener {

        override fun onQueryTextSubmit(query: String): Boolean {
            Log.i("well", " this worked 1")
            for (i in 0 until view.menu.size()) {
                val item = view.menu.getItem(i)
                // An item stays visible only if its accent-stripped title contains the
                // accent-stripped query and its saved flag at the same index is true, so items
                // hidden before the search never reappear. The match is case-sensitive.
                val matches = drawer.stripAccents(item.title.toString()).contains(drawer.stripAccents(query)) && drawer.menuVisibility[i]
                item.isVisible = matches
            }
            // Returning false leaves the SearchView's default submit handling in place.
            return false
        }

        override fun onQueryTextChange(newText: String): Boolean {
            Log.i("well", " this worked 2")
            // Only a fully cleared query restores the saved visibility. Partial edits keep the
            // last submitted filter, and the loop expects the menu to have at least as many items
            // as menuVisibility.
            if (newText.isEmpty()) {
                for (i in drawer.menuVisibility.indices) {
                    view.menu.getItem(i).isVisible = drawer.menuVisibility[i]
                }
            }
            return false
        }
    }

    object FalseSupplier : () -> Boolean {
        override fun invoke(): Boolean = false
    }

    private class SessionIdCallback(private val sessionId: Ref.ObjectRef<Int>) : (Int?) -> Unit {
        override fun invoke(value: Int?) {
            // A null value throws here instead of being stored.
            sessionId.element = value!!
            Log.v("Sessao ID 2", " ==" + sessionId.element)
        }
    }

    private class ImageLoadCallback(private val imageView: ImageView) : Callback {

        override fun onSuccess() {
        }

        override fun onError(ee: Exception) {
            imageView.setImageResource(R.mipmap.ic_launcher)
        }
    }

    private suspend fun updateBadges(navigationView: NavigationView) {
        // Run heavy SharedPreferences iteration on IO thread
        val sharedPref = withContext(Dispatchers.IO) {
            var totalanots = 0
            var totalSelecs = 0
            // A key is counted once per category. For example, keys anotacoes_1, bookmark_2 and
            // cores_3 give 1 annotation and 2 selections, and a key with both bookmark_ and cores_
            // still adds just 1.
            for (key in prefs!!.all.keys) {
                if (key.contains("anotacoes_")) {
                    totalanots++
                }
                if ((key.contains("bookmark_") ) || ( key.contains("cores_")) ) {
                    totalSelecs++
                }
            }
            Pair(totalanots, totalSelecs)
        }

        val (totalanots, totalSelecs) = sharedPref

        // A missing action view or a badge that is not a TextView is logged instead of thrown.
        try {
            val menuMarcadores = navigationView.menu.findItem(R.id.marcadores)
            val menuMarcadoreview = MenuItemCompat.getActionView(menuMarcadores)
            val menunumero_marks = menuMarcadoreview.findViewById<View>(R.id.badge) as TextView
            menunumero_marks.text = totalSelecs.toString()

            val menuAnotacoes = navigationView.menu.findItem(R.id.anotacoes_navdrawer)
            val menuAnotacoesview = MenuItemCompat.getActionView(menuAnotacoes)
            val menunumero_anots = menuAnotacoesview.findViewById<View>(R.id.badge) as TextView
            menunumero_anots.text = totalanots.toString()
        } catch (e: Exception) {
            Log.e("YourAppMainActivity", "Error updating UI: ${e.message}")
        }
    }


}
