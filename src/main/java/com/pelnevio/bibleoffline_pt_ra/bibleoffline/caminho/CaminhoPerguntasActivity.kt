/*
 * Opens one lesson as a row of tabs over a ViewPager, where each tab is a section fragment. The
 * user type and question count come from the intent: "Professor" gets objetivo, introducao,
 * numbered perguntas and conclusao, and any other type gets instrucao, numbered items and
 * conclusao. Tab setup fills tabIds and tabUserTypes in tab order, and the pager adapter reads
 * them by position to build each fragment, so the lists, the tabs and tabCount must stay the same
 * length. The tab strip and the pager are linked in both directions, so a swipe selects a tab and
 * a tap turns the page.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho

import android.app.backup.BackupManager
import android.content.Context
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
import app.binding.CaminhoPerguntasBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.google.android.material.tabs.TabLayout
import app.adapters2.ThemeUtils

class CaminhoPerguntasActivity : AppCompatActivity() {

    private lateinit var binding: CaminhoPerguntasBinding
    private lateinit var prefs: SharedPreferences
    private var prefsEditor: SharedPreferences.Editor? = null
    private lateinit var backupManager: BackupManager

    private var mode = 0
    private var noAdsPurchased: Boolean? = null
    private var bibleVersion: String? = null

    /**
     * Stays 0 when the intent has no extras, which leaves both the tab strip and the pager empty.
     */
    var tabCount = 0
    private var lessonTitle: String? = null
    var lessonId: String = "aula01"
    /**
     * Used as given when the intent has no extras.
     */
    private var userType: String? = "Professor"

    /**
     * One entry per tab, indexed by pager position.
     */
    val tabIds: ArrayList<String> = arrayListOf()
    val tabUserTypes: ArrayList<String> = arrayListOf()

    private lateinit var pagerAdapter: PerguntasPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAdsPurchased = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)!!
        bibleVersion = prefs?.getString("versaob", getString(R.string.vermelho))

        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, false))
        }

        super.onCreate(savedInstanceState)

        binding = CaminhoPerguntasBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Get extras from intent
        intent.extras?.let { extras ->
            lessonTitle = extras.getString("EXTRA_SAL_TITLE", "")
            lessonId = extras.getString("EXTRA_SAL_ITEM", "aula01")
            userType = extras.getString("EXTRA_SAL_TIPO", "Professor")

            if (userType == "Professor") {
                // With EXTRA_SAL_PER 5 this gives 8 tabs: objetivo, introducao, pergunta-01 to
                // pergunta-05, then conclusao.
                tabCount = extras.getInt("EXTRA_SAL_PER", 1) + 3
                /*
                objetivo, introducao, conclusao + EXTRA_SAL_PER number of perguntas
                */
            } else {
                // With EXTRA_SAL_PER 5 this gives 7 tabs: instrucao, item-01 to item-05, then
                // conclusao.
                tabCount = extras.getInt("EXTRA_SAL_PER", 1) + 2
                /*
                instrucao, conclusao + EXTRA_SAL_PER number of perguntas
                */
            }
        }

        var pergunta = 0
        // Setup tabs based on user type
        if (userType == "Professor") {

            (1..tabCount).forEachIndexed { i, _ ->
                tabUserTypes.add(userType.toString())
                // i is 0-based, so i + 1 runs from 1 to tabCount. The branches are tried in order,
                // so positions 1 and 2 take their fixed sections before the tabCount branch is
                // checked.
                when (i + 1) {
                    1 -> {
                        // First tab: objetivo
                        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.trrr)))
                        tabIds.add("objetivo")
                    }
                    2 -> {
                        // Second tab: intro
                        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.ttt)))
                        tabIds.add("introducao")
                    }
                    tabCount-> {
                        // Last tab: conclusao
                        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.cccc)))
                        tabIds.add("conclusao")
                    }
                    else -> {
                        // Middle tabs: pergunta
                        pergunta = i - 1
                        // Middle tabs for i from 2 to tabCount - 2 are numbered i - 1, so
                        // numbering starts at 1 right after introducao.
                        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.vvvv) + " $pergunta"))
                        tabIds.add(String.format("pergunta-%02d", pergunta))
                    }
                }


            }
        } else {
            (1..tabCount).forEachIndexed { i, _ ->
                tabUserTypes.add(userType.toString())

                when (i + 1) {
                    1 -> {
                        // First tab: instrucao
                        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.iii)))
                        tabIds.add("instrucao")
                    }
                    tabCount -> {
                        // Last tab: conclusao
                        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.cccc)))
                        tabIds.add("conclusao")
                    }
                    else -> {
                        // Middle tabs: item
                        pergunta = i
                        // Here i itself is the number, since only one fixed tab comes before the
                        // items.
                        binding.tabLayout.addTab(binding.tabLayout.newTab().setText(getString(R.string.vvvv) + " $pergunta"))
                        tabIds.add(String.format("item-%02d", pergunta))
                    }
                }
            }
        }

        // Setup toolbar
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(lessonTitle)

        // Setup ViewPager
        pagerAdapter = PerguntasPagerAdapter(supportFragmentManager, 1)
        // Behavior 1 is FragmentPagerAdapter's resume-only-current-fragment mode, so only the
        // visible page is resumed.
        binding.viewPager.adapter = pagerAdapter

        // Link TabLayout with ViewPager
        binding.viewPager.addOnPageChangeListener(
            TabLayout.TabLayoutOnPageChangeListener(
                binding.tabLayout
            )
        )
        // Paired with the page-change listener above, this keeps the selected tab and the current
        // page in step.
        binding.tabLayout.addOnTabSelectedListener(
            TabLayout.ViewPagerOnTabSelectedListener(
                binding.viewPager
            )
        )

        // White toolbar and tab text for modes above 1
        if (mode > 1){
            // Mode 1 still gets its theme but keeps the default toolbar and tab colors; only modes
            // above 1 switch them to white.
            binding.toolbar.navigationIcon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            binding.toolbar.setTitleTextColor(Color.WHITE)
            binding.tabLayout.setTabTextColors((ContextCompat.getColor(this, R.color.colorPrimaryDark)), (Color.WHITE))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle Up button
        if (item.itemId == android.R.id.home) {
            // The Up arrow behaves exactly like the back button.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    inner class PerguntasPagerAdapter(
        fm: FragmentManager,
        behavior: Int
    ) : FragmentPagerAdapter(fm, behavior) {

        override fun getItem(position: Int): Fragment {
            // Every page gets the same lessonId, its own section id and user type, and tabCount -
            // 2; with 5 questions that is 6 for Professor and 5 otherwise.
            return AulaFragment.newInstance(position,
                lessonId, tabIds.get(position), tabUserTypes.get(position),tabCount-2)

        }

        override fun getCount(): Int {
            // Must match the sizes of tabIds and tabUserTypes, which are indexed by the same
            // positions.
            return  tabCount
        }
    }

    companion object
}
