/*
 * Shows one lesson as swipeable tabs, one fragment per tab, with a different tab set for
 * professors and students. onCreate reads the lesson id, title, role and question count from the
 * intent extras and builds two lists, tabKeys and tabTipos, in step with the tabs it adds.
 * PagerAdapter then creates each page's LessonFragment from the lesson id and the entries at that
 * position, and its page count is tabCount. Listeners keep the TabLayout and the ViewPager
 * selecting the same page.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.app.backup.BackupManager
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.pelnevio.bibleoffline_pt_ra.R
import com.google.android.material.tabs.TabLayout
import app.binding.CaminhoPerguntasBinding
import app.adapters2.ThemeUtils

class SalPerguntasActivity : AppCompatActivity() {
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var modo = 0
    private var compraNoAds: Boolean? = null
    private var versaoBiblia: String? = null

    /**
     * Defaults to the professor layout when the intent has no extras.
     */
    private var tipo = "Professor"

    /**
     * Both lists hold one entry per tab, in tab order; PagerAdapter indexes them by page position,
     * so their size must equal tabCount.
     */
    val tabKeys = ArrayList<String>()
    val tabTipos = ArrayList<String>()

    var aulaId = "aula01"
        private set
    private var titulo: String? = null
    /**
     * Stays 0 without extras, which leaves the lesson with no tabs and no pages.
     */
    var tabCount = 0
        private set

    private lateinit var binding: CaminhoPerguntasBinding
    private var pagerAdapter: PagerAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {


        backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        compraNoAds = prefs?.getBoolean("compra_noads", false)
        modo = prefs?.getInt("modo", 0)!!
        versaoBiblia = prefs?.getString("versaob", getString(R.string.nvi))
        // setTheme runs before super.onCreate so it takes effect before the binding is inflated.
        if (modo >= 1) {
            setTheme(ThemeUtils.getThemeForMode(modo, false))
        }

        super.onCreate(savedInstanceState)

        binding = CaminhoPerguntasBinding.inflate(layoutInflater)
        setContentView(binding.root)


        val extras = intent.extras
        if (extras != null) {
            titulo = extras.getString("EXTRA_SAL_TITLE", "")
            aulaId = extras.getString("EXTRA_SAL_ITEM", "aula01")
            tipo = extras.getString("EXTRA_SAL_TIPO", "Professor")
            if (tipo == "Professor") {
                // A professor gets objective, introduction and conclusion tabs plus one tab per
                // question, hence +3. A student gets instruction and conclusion tabs plus one per
                // item, hence +2. When EXTRA_SAL_PER is missing, it counts as 1.
                tabCount = extras.getInt("EXTRA_SAL_PER", 1) + 3
            } else {
                tabCount = extras.getInt("EXTRA_SAL_PER", 1) + 2
            }

        }

        // For a professor with 2 questions, tabCount is 5, giving keys objetivo, introducao,
        // pergunta-01, pergunta-02, conclusao. The i - 2 offset numbers the questions from 1. The
        // last-tab check comes after i == 1 and i == 2, so a tabCount of 3 gives objetivo,
        // introducao, conclusao.
        if (tipo == "Professor") {
            for (i in 1..tabCount) {
                tabTipos.add(tipo)
                if (i == 1) {
                    binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.sal_titulo)))
                    tabKeys.add("objetivo")
                } else if (i == 2) {
                    binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.sal_introducao)))
                    tabKeys.add("introducao")
                } else if (i == tabCount) {
                    binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.sal_conclusao)))
                    tabKeys.add("conclusao")
                } else {
                    binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.sal_pergunta_num) + " " + (i - 2)))
                    tabKeys.add(String.format("pergunta-%02d", i - 2))
                }
            }
        } else {
            // For a student with 2 items, tabCount is 4, giving keys instrucao, item-01, item-02,
            // conclusao, numbered with i - 1.
            for (i in 1..tabCount) {
                tabTipos.add(tipo)
                if (i == 1) {
                    binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.sal_instrucao)))
                    tabKeys.add("instrucao")
                } else if (i == tabCount) {
                    binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.sal_conclusao)))
                    tabKeys.add("conclusao")
                } else {
                    binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.sal_pergunta_num) + " " + (i - 1)))
                    tabKeys.add(String.format("item-%02d", i - 1))
                }
            }
        }


        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(titulo)

        pagerAdapter = PagerAdapter(supportFragmentManager, behavior = 1)
        binding.viewPager.adapter = pagerAdapter

        val viewPager2 = binding.viewPager
        // The two listeners keep the views in sync in both directions: swiping the pager selects
        // the matching tab, and tapping a tab moves the pager.
        viewPager2.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(binding.tabLayout))
        binding.tabLayout.addOnTabSelectedListener(TabLayout.ViewPagerOnTabSelectedListener(viewPager2))

        // The white navigation icon, title and tab text apply only above mode 1, although any mode
        // of 1 or more already changed the theme. Selected tabs are white and unselected tabs use
        // activated_blue.
        if (modo > 1) {
            val drawable = binding.toolbar.getNavigationIcon()
            drawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            binding.toolbar.setTitleTextColor(Color.WHITE)

            binding.tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.activated_blue), Color.WHITE)
        }
    }

    inner class PagerAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {
        override fun getItem(position: Int): Fragment {
            // Each page gets its own position, the shared lesson id, and the key and role at that
            // index, so both lists must be filled before the adapter asks for a page.
            return LessonFragment.newInstance(position, aulaId, tabKeys[position], tabTipos[position])
        }

        override fun getCount(): Int {
            return tabCount
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.getItemId()) {
            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object
}
