/*
 * Shows a searchable list of reading plans, built from parallel resource arrays, with two tabs:
 * all plans and only the plans that have stored progress. onCreate reads the saved theme mode and
 * tab from the "Options" preferences, builds the full list once into plans, and hands it to
 * PlanAdapter2. Tab clicks, search text and closing the search view each compute a list from plans
 * and pass it to adapter.setPlans, so plans stays the unfiltered source. Switching tabs writes the
 * chosen tab back to "aba_planos" and asks BackupManager to back it up, so the next launch reopens
 * the same tab.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.planos

import app.adapters2.PlanAdapter2
import app.adapters2.PlanItem
import app.adapters2.ThemeUtils
import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.pelnevio.bibleoffline_pt_ra.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import app.binding.ButtonListBinding
import java.util.Locale

/**
 * The activity is its own SearchView listener, so every change to the search text arrives in
 * onQueryTextChange.
 */
class PlanosApoActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    private lateinit var backupManager: BackupManager
    private lateinit var prefs: SharedPreferences
    /**
     * One editor from prefs is reused for every tab write; each write is followed by commit.
     */
    private lateinit var prefsEditor: SharedPreferences.Editor

    private var adView: AdView? = null

    private lateinit var binding: ButtonListBinding

    private lateinit var adapter: PlanAdapter2
    private lateinit var plans: MutableList<PlanItem>
    /**
     * 0 is the all-plans tab and 1 is the tab of plans with progress, as stored under
     * "aba_planos".
     */
    private var savedTab = 0
    private var bannerLoaded = false
    private var adsEnabled: Boolean? = null
    /**
     * Theme mode read from "modo"; 0 keeps the activity's default theme and also drives the
     * toolbar icon colouring in onCreateOptionsMenu.
     */
    private var mode = 0

    /**
     * Builds one PlanItem per index from six resource arrays read in parallel, so entry i of every
     * array must describe the same plan. It also assigns the result to the plans field, which the
     * filters and the collapse handler read later.
     */
    private fun loadPlans(size: Int): List<PlanItem> {
        plans = ArrayList()
        val splashes = resources.obtainTypedArray(R.array.plan_splash_image)
        val imgNames = resources.obtainTypedArray(R.array.plan_img_name)
        val icons = resources.obtainTypedArray(R.array.plan_icon_image)
        val titles =
            resources.obtainTypedArray(R.array.plan_titles)
        val subTitles = resources.obtainTypedArray(R.array.plan_subtitles)
        val types = resources.obtainTypedArray(R.array.plan_types)

        for (i in 0 until size) {
            val data = PlanItem()
            data.thumbnail = VectorDrawableCompat.create(resources,
                splashes.getResourceId(i, 0), theme)
            data.imageName = imgNames.getString(i)
            data.icon = icons.getDrawable(i)
            data.title = titles.getString(i)
            data.subtitle = subTitles.getString(i)
            data.type = types.getString(i)
            data.available = false
            // A plan counts as available when any stored preference key contains its type
            for (key in prefs.all.keys) {
                // This is a substring test, so a type "abc" matches keys such as "abc_3" and also
                // "xabc"; one matching key is enough.
                if (key.contains(types.getString(i).toString())) {
                    data.available = true
                }
            }
            plans.add(data)
        }
        // The typed arrays are released only after the loop, because the inner key check still
        // reads types.
        splashes.recycle()
        imgNames.recycle()
        icons.recycle()
        titles.recycle()
        subTitles.recycle()
        types.recycle()
        return plans
    }

    /**
     * Keeps plans whose nota or title contains the query, ignoring case in the default locale; an
     * empty query matches every plan, so showAllPlans passes "" to get a copy of the whole list.
     */
    private fun filterPlans(plansP: List<PlanItem>, query: String): List<PlanItem> {
        val filtered: MutableList<PlanItem> =
            ArrayList()
        val filter = query.lowercase(Locale.getDefault())
        for (plan in plansP) {
            val nota = plan.getNota().lowercase(Locale.getDefault())
            val title = plan.getTitle().lowercase(Locale.getDefault())
            if (nota.contains(filter) || title.contains(filter)) {
                filtered.add(plan)
            }
        }
        return filtered
    }

    /**
     * Keeps only plans that loadPlans marked available, in their original order.
     */
    private fun filterCheckedPlans(plansP: List<PlanItem>): List<PlanItem> {
        val filtered: MutableList<PlanItem> =
            ArrayList()
        for (plan in plansP) {
            val available = plan.getAvailable()
            if (available) {
                filtered.add(plan)
            }
        }
        return filtered
    }

    /**
     * Held as fields so both tab buttons share one listener each; onCreate attaches them before
     * simulating a click on the saved tab.
     */
    private val filteredTabListener = View.OnClickListener {
        showFilteredPlans(this@PlanosApoActivity)
    }

    private val allTabListener = View.OnClickListener {
        showAllPlans(this@PlanosApoActivity)
    }

    companion object {

        /**
         * Companion helpers take the activity as a parameter so the listeners can reach its
         * private fields. The accent colour on the bottom divider marks the progress tab as
         * selected.
         */
        private fun showFilteredPlans(activity: PlanosApoActivity) {
            Log.v("Plano", "easter")
            val filteredPlans = activity.filterCheckedPlans(
                activity.plans)
            activity.adapter.setPlans(filteredPlans)
            activity.binding.topDivider.setBackgroundColor(Color.TRANSPARENT)
            activity.binding.bottomDivider.setBackgroundColor(ThemeUtils.getColorFromAttr(activity, R.attr.colorAccent))
            // commit writes synchronously, so the saved tab is on disk before dataChanged asks for
            // a backup.
            activity.prefsEditor.putInt("aba_planos", 1)
            activity.prefsEditor.commit()
            activity.backupManager.dataChanged()
        }

        private fun getAdapter(activity: PlanosApoActivity): PlanAdapter2 {
            return activity.adapter
        }

        private fun getPlans(activity: PlanosApoActivity): MutableList<PlanItem> {
            return activity.plans
        }

        /**
         * Mirror of showFilteredPlans: shows the full list, moves the accent to the top divider
         * and stores tab 0.
         */
        private fun showAllPlans(activity: PlanosApoActivity) {
            Log.v("Plano", "easter")
            val filteredPlans = activity.filterPlans(activity.plans, "")
            activity.adapter.setPlans(filteredPlans)
            activity.binding.topDivider.setBackgroundColor(ThemeUtils.getColorFromAttr(activity, R.attr.colorAccent))
            activity.binding.bottomDivider.setBackgroundColor(Color.TRANSPARENT)
            activity.prefsEditor.putInt("aba_planos", 0)
            activity.prefsEditor.commit()
            activity.backupManager.dataChanged()
        }

        private fun getBinding(activity: PlanosApoActivity) : ButtonListBinding {
            return activity.binding
        }

        private fun loadBannerOnce(activity: PlanosApoActivity) {
            if (!activity.bannerLoaded) {
                activity.bannerLoaded = true
                activity.loadBanner()
            }
        }
    }

    private fun getAdSize(): AdSize {
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = binding.frameLayout.width.toFloat()
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }
    private fun loadBanner() {
        adView!!.adUnitId = getString(R.string.aapostolica_ad_unit_id_2)
        adView!!.adSize = getAdSize()
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Preferences must be ready before super.onCreate, because the theme chosen from "modo"
        // has to be set before the base class creates the window and the views are inflated.
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs.edit()

        adsEnabled = true

        savedTab = prefs.getInt("aba_planos", 0)
        mode = prefs.getInt("modo", 0)

        if (mode >= 1) setTheme(ThemeUtils.getThemeForMode(mode, adsEnabled!!))

        super.onCreate(savedInstanceState)

        binding = ButtonListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.recyclerView.setHasFixedSize(true)
        // Two columns in landscape and one in portrait; both are GridLayoutManager, which is a
        // LinearLayoutManager and so fits the declared type.
        val layoutManager: LinearLayoutManager = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            GridLayoutManager(this, 2)
        } else GridLayoutManager(this, 1)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        binding.recyclerView.layoutManager = layoutManager

        title = getString(R.string.action_plans)
        // The plan count comes from the length of plan_img_name, so the other five arrays need at
        // least that many entries.
        val numberOfPlans = resources.getStringArray(R.array.plan_img_name).size

        adapter = PlanAdapter2(loadPlans(numberOfPlans), this)
        binding.recyclerView.adapter = adapter



        if (adsEnabled == false) {
            adView = AdView(this)
            adView!!.adListener = object : com.google.android.gms.ads.AdListener() {
                override fun onAdLoaded() {
                    getBinding(this@PlanosApoActivity).frameLayout.setBackgroundColor(Color.BLACK)
                }
            }

            binding.frameLayout.addView(adView)

            binding.frameLayout.viewTreeObserver.addOnGlobalLayoutListener {
                loadBannerOnce(this@PlanosApoActivity)
            }
        }

        // The all-plans tab is drawn as selected first; if the saved tab is 1, performClick runs
        // showFilteredPlans, which swaps the dividers, shows only available plans and stores 1
        // again.
        with(binding) {
            secondButton.setOnClickListener(filteredTabListener)
            firstButton.setOnClickListener(allTabListener)
            topDivider.setBackgroundColor(ThemeUtils.getColorFromAttr(this@PlanosApoActivity, R.attr.colorAccent))
            bottomDivider.setBackgroundColor(Color.TRANSPARENT)
            if (savedTab == 1) {
                secondButton.performClick()
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        // mutate keeps the colour filter on this icon instead of the drawable state it shares with
        // other uses of the same resource.
        if (ThemeUtils.usesWhiteToolbarIcons(mode)) {
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                val icon = item.icon
                if (icon != null) {
                    icon.mutate()
                    icon.setColorFilter(ContextCompat.getColor(this, R.color.sabre), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }


        // The search view filters as text changes through this activity's listener methods.
        val menuItem = menu.findItem(R.id.action_search)
        val searchView = MenuItemCompat.getActionView(menuItem) as SearchView
        searchView.setOnQueryTextListener(this)

        MenuItemCompat.setOnActionExpandListener(menuItem, object : MenuItemCompat.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Closing the search view puts the full plans list back in the adapter, whichever
                // tab was selected.
                getAdapter(this@PlanosApoActivity).setPlans(getPlans(this@PlanosApoActivity))
                return true
            }
            override fun onMenuItemActionExpand(item: MenuItem) = true
        })

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * adView stays null unless the banner branch in onCreate created it, so each lifecycle hook
     * checks for null first.
     */
    override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item : MenuItem) : Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        if (adView != null) {
            adView!!.pause()
        }
        super.onPause()
    }

    /**
     * Each change filters from the full plans list, not from the list currently shown, so deleting
     * characters widens the results again.
     */
    override fun onQueryTextChange(newText : String) : Boolean {
        val filteredPlans = filterPlans(plans, newText)
        adapter.setPlans(filteredPlans)
        return true
    }

    /**
     * Returning false leaves the submit to the SearchView's default handling; filtering already
     * happened while typing.
     */
    override fun onQueryTextSubmit(query : String) : Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }
}
