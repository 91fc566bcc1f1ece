/*
 * Lets the reader highlight one or more Bible verses passed in by intent. The screen shows their
 * text, applies a preset or custom marker colour, clears markers, or shares the passage. Marker
 * choices live in the "Options" SharedPreferences under keys of the form cores_<book
 * index>_<chapter>_<verse>: onCreate reads them for the preview, applyColor writes them and
 * showClearDialog removes them. A new custom colour goes through onRewardCheck, which may show a
 * rewarded ad before showCustomColorDialog names, stores and applies it. Picking, saving and
 * clearing all end in onBackPressed, which routes back according to the extras read in onCreate.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.cores

import com.pelnevio.bibleoffline_pt_ra.R
import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.adapters2.ColorItem
import app.adapters2.ThemeUtils
import app.binding.ColorPickerBinding
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.TextoBiblicoActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import adapters.ColorAdapter
import adapters.ColorClickListener

/**
 * Also serves as the ColorClickListener for its own spinner adapter, so choosing a row in the
 * colour list arrives in onColorClick.
 */
class CoresNew : AppCompatActivity(), ColorClickListener {

    private lateinit var binding: ColorPickerBinding

    /**
     * Opened in onCreate before anything else, because the theme mode must be known before
     * super.onCreate runs.
     */
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    /**
     * Notified after markers are cleared so the backup service knows the preferences changed.
     */
    private var backupManager: BackupManager? = null

    /**
     * Theme mode from the "modo" preference; 0 keeps the default theme, and the value also drives
     * toolbar icon tint and marker text contrast.
     */
    private var mode = 0
    /**
     * True when the "compra_noads" purchase flag is set; this skips the rewarded ad load and the
     * ad step in onRewardCheck.
     */
    private var noAds: Boolean? = false
    private var bibleVersion: String? = null
    private var analytics: FirebaseAnalytics? = null

    lateinit var radif: IntArray

    /**
     * Hex codes of the user's custom colours as read from the "coresCustom" string set; its size
     * decides in onRewardCheck whether an ad is offered.
     */
    private var customCores: MutableSet<String>? = null
    /**
     * List copy of customCores used to build the spinner rows; it is rebuilt after each save so it
     * matches the stored set.
     */
    lateinit var coresCustomArray: MutableList<String>

    /**
     * Holds the last colour reported by the picker listener, as lowercase hex without a leading
     * '#'.
     */
    private var selectedColorHex = "ffffff"

    /**
     * These three come from the reading-plan extras and are used only when the screen was not
     * opened from the Bible text screen.
     */
    private var selectedStart = 0
    private var selectedEnd = 0
    private var selectedOffset = 0

    /**
     * Chooses the first return route in onBackPressed; it is set from the "bibleoffline.sal.BOL"
     * extra.
     */
    private var fromBibleText = false
    /**
     * The reading-plan extra defaults to "empty" when absent, and that value selects the
     * home-screen route on back. If the activity gets no extras at all, this stays "" and the
     * result-returning route runs instead.
     */
    private var sourceText = ""

    /**
     * Position in the Bible text screen to reopen on back; these defaults are replaced only when
     * the screen came from there.
     */
    private var bookId = "01O"
    private var chapterId = "1"
    private var verseId = "1"

    /**
     * Book code and chapter of the verses being marked; together with each verse string they form
     * the preference key for its marker.
     */
    private var bookCode = ""
    private var chapter = 1

    /**
     * Spinner rows in fixed order: index 0 is the remove entry, 1 to 7 are the preset colours, and
     * any custom colours follow.
     */
    private val colorItems = ArrayList<ColorItem>()

    /**
     * Parallel arrays from the intent, so texts[i] is the text of verse verses[i].
     */
    private var verses: Array<String> = arrayOf()
    private var texts: Array<String> = arrayOf()

    private val logTag = "Admob"
    /**
     * Holds a loaded ad until it is shown; null while loading, after a failed load, or once it has
     * been displayed.
     */
    private var rewardedAd: RewardedAd? = null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.action_save -> {
                // The picker colour as hex. Because alpha is included, an opaque colour gives
                // eight digits.
                val colorSelected = Integer.toHexString(binding.colorPickerView.selectedColor)

                // Treats opaque white, six-digit white or zero as "no colour chosen yet" and only
                // asks the user to pick one.
                if (colorSelected.contentEquals("ffffffff") ||
                    colorSelected.contentEquals("ffffff") ||
                    colorSelected.contentEquals("0")
                ) {
                    Snackbar.make(
                        binding.parentLayout,
                        getString(R.string.str_selecionar_cor),
                        Snackbar.LENGTH_LONG
                    ).show()
                } else {
                    // A real colour goes through the ad check before the naming dialog opens.
                    onRewardCheck()
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.editcolor_action, menu)

        // Icons are tinted only in modes where ThemeUtils reports white toolbar icons.
        val isLight = ThemeUtils.usesWhiteToolbarIcons(mode)
        if (isLight) {
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                val drawable = item.icon

                if (drawable != null) {
                    // Mutating first lets the colour filter change only this icon instance, not
                    // other holders of the same drawable resource.
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(this, R.color.color7dp),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Preferences and the theme are set before super.onCreate, since a theme applied after the
        // view is created would not affect it.
        backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs!!.getInt("modo", 0)
        bibleVersion = prefs?.getString("versaob", getString(R.string.str_versaob))

        // Mode 0 keeps the manifest theme; any higher mode selects a theme from ThemeUtils.
        if (mode >= 1) setTheme(ThemeUtils.getThemeForMode(mode, true))

        super.onCreate(savedInstanceState)

        binding = ColorPickerBinding.inflate(layoutInflater)
        setContentView(binding.root)

        analytics = FirebaseAnalytics.getInstance(this)

        // Book display names for the stored Bible version, indexed by
        // ThemeUtils.getBookIndex(bookCode).
        val names = ThemeUtils.getBookNames(bibleVersion, applicationContext)
        val extras = intent.extras

        if (extras != null) {
            bookCode = extras.getString("livrod", "01O")
            chapter = extras.getInt("capd", 1)

            // These three extras are required: a missing array throws here and stops onCreate.
            radif = extras.getIntArray("radif")!!
            verses = extras.getStringArray("versiculoArray")!!
            texts = extras.getStringArray("textoArray")!!

            // Builds the header and passage text. For verses ["3","4","5"] in chapter 1 the title
            // ends as "<book> 1:3-5" and the body reads "3. <text> 4. <text> 5. <text>". The range
            // uses the first and last entries, whatever lies between.
            for (index in texts.indices) {
                // Only the first verse sets the preview colours, taken from its stored marker or
                // "transparent" when none is saved.
                if (index == 0) {
                    binding.titleText.text =
                        String.format(
                            "%s %d:%s",
                            names[ThemeUtils.getBookIndex(bookCode)],
                            chapter,
                            verses[index]
                        )

                    binding.valueText.text =
                        String.format("%s. %s", verses[index], texts[index])

                    binding.valueText.setBackgroundColor(
                        ThemeUtils.getMarkerColor(
                            prefs!!.getString(
                                "cores_${ThemeUtils.getBookIndex(bookCode)}_${chapter}_${verses[index]}",
                                "transparent"
                            ),
                            applicationContext
                        )
                    )

                    // Text colour is derived from the same stored marker value so the text stays
                    // readable on that background.
                    binding.valueText.setTextColor(
                        ThemeUtils.getMarkerTextColor(
                            prefs!!.getString(
                                "cores_${ThemeUtils.getBookIndex(bookCode)}_${chapter}_${verses[index]}",
                                "transparent"
                            ),
                            applicationContext,
                            mode
                        )
                    )
                } else {
                    // Each later verse is appended to the text already shown, and the title is
                    // rewritten with the new last verse.
                    val previousText = binding.valueText.text

                    binding.titleText.text =
                        String.format(
                            "%s %d:%s-%s",
                            names[ThemeUtils.getBookIndex(bookCode)],
                            chapter,
                            verses[0],
                            verses[index]
                        )

                    binding.valueText.text =
                        String.format(
                            "%s %s. %s",
                            previousText,
                            verses[index],
                            texts[index]
                        )
                }
            }

            // The BOL flag decides which set of return extras is read: Bible-screen position or
            // reading-plan state.
            fromBibleText = extras.getBoolean("bibleoffline.sal.BOL", false)

            if (fromBibleText) {
                bookId = extras.getString("bibleoffline.sal.LIVRO", "01O")
                chapterId = extras.getString("bibleoffline.sal.CAP", "1")
                verseId = extras.getString("bibleoffline.sal.VER", "1")
            } else {
                selectedStart = extras.getInt(ReflexaoTextoActivityAnimation.EXTRA_TAB, 0)
                sourceText = extras.getString(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "empty")
                selectedEnd = extras.getInt(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0)
                selectedOffset = extras.getInt(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, 0)
            }
        }

        binding.primaryButton.setOnClickListener {
            showClearDialog()
        }

        binding.secondaryButton.setOnClickListener {
            shareText()
        }

        loadColorItems()
        setupColorPicker()

        if (noAds == false) {
            reloadRewardedAd()
        }
    }

    /**
     * The position indexes colorItems, so the built-in rows map to fixed theme names and custom
     * rows use their stored hex code.
     */
    override fun onColorClick(parent: AdapterView<*>, view: View, item: Int, id: Long) {
        println("Marcel - Entrei aqui ${colorItems[item].name} $item")

        // Position 0 returns without storing or changing anything.
        if (item == 0) return
        if (item <= 0) return

        for (index in verses.indices) {
            // Positions 1 to 7 match the order of the presets added in loadColorItems. Any later
            // position is a custom row, whose code is the hex string it was saved under.
            val themeHex = when (item) {
                1 -> "amarelo"
                2 -> "vermelho"
                3 -> "verde"
                4 -> "azul"
                5 -> "laranja"
                6 -> "rosa"
                7 -> "roxo"
                else -> colorItems[item].code
            }

            // Each selected verse gets its own preference entry with the same value.
            applyColor(themeHex, verses[index])
        }

        // Simulate a back key press on the root view
        parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // A full key press is sent to the view hierarchy as a down and up pair before the
        // activity's own back handling runs.
        parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        onBackPressed()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Chooses where the user goes on leaving. Opening the Bible text screen has priority, then the
     * home screen when no plan text was given. Otherwise a result goes back to the caller.
     */
    override fun onBackPressed() {
        when {
            fromBibleText -> {
                val activityIntent = Intent(this, TextoBiblicoActivity::class.java).apply {
                    putExtra("bibleoffline.sal.LIVRO", bookId)
                    putExtra("bibleoffline.sal.CAP", chapterId)
                    putExtra("bibleoffline.sal.VER", verseId)
                    // The Bible text screen reopens at the saved book, chapter and verse without a
                    // transition animation.
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }
                startActivity(activityIntent)
            }

            sourceText.contentEquals("empty") -> {
                // Menu choice 1, also the default, opens the drawer-based home screen; any other
                // value opens the other home activity.
                val menuOption = prefs?.getInt("escolheumenu", 1) ?: 1

                val versionIntent = Intent(
                    this,
                    YourAppMainActivity::class.java
                )

                val drawerIntent = Intent(this, YourAppMainActivityDrawer::class.java)
                startActivity(if (menuOption == 1) drawerIntent else versionIntent)
            }

            else -> {
                // Sends the plan state back so the calling screen can restore its position.
                val activityIntent = Intent().apply {
                    putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, sourceText)
                    putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, selectedStart)
                    putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, selectedEnd)

                    // The first verse is sent as an int; a non-numeric value or an empty array
                    // throws, and the result is then sent without "veredit".
                    try {
                        putExtra("veredit", verses[0].toInt())
                    } catch (ignored: Exception) {
                    }
                }
                setResult(RESULT_OK, activityIntent)
            }
        }
        // Runs after every route, so the activity finishes after starting the next screen or
        // setting its result.
        super.onBackPressed()
    }

    /**
     * Gives a live preview: each picker change repaints the verse box and picks a readable text
     * colour for that background.
     */
    fun setupColorPicker() {
        binding.colorPickerView.addOnColorChangedListener { color ->
            println("Marcel - cor trocada - ${Integer.toHexString(color)}")
            binding.valueText.setBackgroundColor(color)
            binding.valueText.setTextColor(
                ThemeUtils.getMarkerTextColor(Integer.toHexString(color), this, mode)
            )
            selectedColorHex = Integer.toHexString(color)
        }
    }

    /**
     * Builds the spinner rows and attaches the adapter. Preset names can be overridden in
     * preferences and otherwise fall back to string resources.
     */
    fun loadColorItems() {
        val themeAmarelo = prefs?.getString("MarkerAmarelo", getString(R.string.str_markeramarelo))
        val themeVermelho = prefs?.getString("MarkerVermelho", getString(R.string.str_markervermelho))
        val themeVerde = prefs?.getString("MarkerVerde", getString(R.string.str_markerverde))
        val themeAzul = prefs?.getString("MarkerAzul", getString(R.string.str_markerazul))
        val themeLaranja = prefs?.getString("MarkerLaranja", getString(R.string.str_markerlaranja))
        val themeRosa = prefs?.getString("MarkerRosa", getString(R.string.str_markerrosa))
        val themeRoxo = prefs?.getString("MarkerRoxo", getString(R.string.str_markerroxo))

        // The empty third argument marks the built-in rows; custom rows store their hex code there
        // instead.
        colorItems.add(ColorItem(getString(R.string.str_marcador_tirar), resources.getColor(R.color.colortransparentcard), ""))
        colorItems.add(ColorItem(themeAmarelo, resources.getColor(R.color.CARDamarelo), ""))
        colorItems.add(ColorItem(themeVermelho, resources.getColor(R.color.CARDvermelho), ""))
        colorItems.add(ColorItem(themeVerde, resources.getColor(R.color.CARDverde), ""))
        colorItems.add(ColorItem(themeAzul, resources.getColor(R.color.CARDazul), ""))
        colorItems.add(ColorItem(themeLaranja, resources.getColor(R.color.CARDlaranja), ""))
        colorItems.add(ColorItem(themeRosa, resources.getColor(R.color.CARDrosa), ""))
        colorItems.add(ColorItem(themeRoxo, resources.getColor(R.color.CARDroxo), ""))

        // The stored set is not ordered, so the position of each custom row can differ between
        // screens, but onColorClick reads from the same list and stays consistent.
        customCores = prefs?.getStringSet("coresCustom", hashSetOf())
        coresCustomArray = ArrayList(customCores!!)

        for (index in coresCustomArray.indices) {
            try {
                val name = prefs!!.getString("namemarker_${coresCustomArray[index]}", "Marcador Teste")
                // A code that Color.parseColor cannot read is skipped, so that colour gets no row.
                val color = Color.parseColor("#${coresCustomArray[index]}")
                colorItems.add(ColorItem(name, color, coresCustomArray[index]))
            } catch (ignored: Exception) {
            }
        }

        // The activity is passed as the click listener, which routes row clicks to onColorClick.
        val adapter = ColorAdapter(
            this,
            R.layout.itemcolorlist,
            R.id.item_name,
            colorItems,
            this,
            mode,
            false
        )

        binding.spinner.adapter = adapter
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        // Loading is asynchronous: the field is filled only when a callback arrives, so
        // showRewardDialog may still find it null.
        RewardedAd.load(
            this,
            getString(R.string.str_anuncio_view_cores),
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    Log.d(logTag, "Ad was loaded.")
                    rewardedAd = ad
                }

                // A failed load clears any held ad, so the dialog falls back to opening the colour
                // dialog directly.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    Log.d(logTag, adError.message)
                    rewardedAd = null
                }
            }
        )
    }

    /**
     * After confirmation, removes the stored marker of every selected verse and leaves the screen;
     * on an exception the stack trace is printed and the screen stays open.
     */
    fun showClearDialog() {
        val builder = AlertDialog.Builder(this)

        builder.setTitle(getString(R.string.str_titulo))
        builder.setMessage(getString(R.string.str_realmente_apagar))

        builder.setPositiveButton(android.R.string.yes) { _, _ ->
            try {
                for (index in verses.indices) {
                    // Each removal is committed and reported to the backup manager inside the
                    // loop, one verse at a time.
                    prefsEditor!!.remove("cores_${ThemeUtils.getBookIndex(bookCode)}_${chapter}_${verses[index]}")
                    prefsEditor!!.commit()
                    backupManager!!.dataChanged()
                }
                onBackPressed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        builder.setNegativeButton(android.R.string.no) { dialog, _ ->
            dialog.cancel()
        }

        builder.show()
    }

    /**
     * Shares the header and passage as plain text, with the title on the first line and the verses
     * on the second.
     */
    fun shareText() {
        val activityIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"

            val body = "%s\n%s".format(
                binding.titleText.text,
                binding.valueText.text
            )

            putExtra(Intent.EXTRA_TEXT, body)
        }

        // A failure to start the chooser is ignored and the screen stays as it is.
        try {
            startActivity(
                Intent.createChooser(
                    activityIntent,
                    getString(R.string.str_menu_compartilhar)
                )
            )
        } catch (ignored: Exception) {
        }
    }

    /**
     * Offers a rewarded ad in exchange for a new custom colour; declining closes the dialog and
     * saves nothing.
     */
    fun showRewardDialog() {
        AlertDialog.Builder(this)
            .setTitle(getString(R.string.str_anuncio_modal))
            .setMessage(getString(R.string.str_anuncio_modal_msg))
            .setPositiveButton(R.string.str_menu_anuncios) { _, _ ->
                val ad = rewardedAd

                if (ad != null) {
                    // Sets the callback before showing, so a failure to show still leads to the
                    // colour dialog.
                    ad.setFullScreenContentCallback(RewardAdCallback(this))

                    // The colour dialog opens only from the reward callback, not when the ad is
                    // merely closed.
                    ad.show(this) { _ ->
                        showCustomColorDialog()
                    }
                } else {
                    // With no ad ready, the user goes straight to the colour dialog.
                    Log.d(logTag, "The rewarded ad wasn't ready yet.")
                    showCustomColorDialog()
                }
            }
            .setNegativeButton(R.string.str_nao) { _, _ -> }
            .show()
    }

    fun reloadRewardedAd() {
        loadRewardedAd()
    }

    /**
     * Stores themeName as the marker for one verse, repaints the preview and logs a
     * "highlightverse" analytics event with the colour, verse id and Bible version.
     */
    private fun applyColor(themeName: String, verse: String) {
        binding.valueText.setBackgroundColor(
            ThemeUtils.getMarkerColor(themeName, applicationContext)
        )

        prefsEditor!!.putString(
            "cores_${ThemeUtils.getBookIndex(bookCode)}_${chapter}_$verse",
            themeName
        )

        // Committed synchronously so the value is written before the screen finishes.
        prefsEditor!!.commit()

        // An analytics failure is ignored; the marker has already been saved.
        try {
            val bundle = Bundle().apply {
                putString("color", themeName)
                putString("item_id", "${bookCode}_${chapter}_$verse")
                putString("versionsid", bibleVersion)
            }
            analytics!!.logEvent("highlightverse", bundle)
        } catch (ignored: Exception) {
        }
    }

    // Every other custom theme asks for a rewarded ad, unless ads were removed by purchase
    fun onRewardCheck() {
        // Worked values: 0 saved custom colours is free, 1 needs an ad unless ads were bought, 2
        // is free again.
        val customCount = customCores?.size ?: 0

        if (customCount % 2 == 0) {
            showCustomColorDialog()
        } else if (noAds == true) {
            showCustomColorDialog()
        } else {
            showRewardDialog()
        }
    }

    /**
     * Asks for a name for the picked colour. Saving applies it to the verses, stores its name and
     * adds it to the custom set.
     */
    fun showCustomColorDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.str_criar_novo_tema_personalizado))

        val dialogLayout: View =
            layoutInflater.inflate(R.layout.editcategory, null)

        val editText: EditText =
            dialogLayout.findViewById(R.id.category)

        builder.setView(dialogLayout)

        builder.setPositiveButton(getString(R.string.str_salvar)) { dialog, _ ->
            val categoryName = editText.text
            // The colour is read from the picker when Save is pressed, so it matches what the
            // preview shows.
            val selectedHex = Integer.toHexString(binding.colorPickerView.selectedColor)

            // A blank name shows an error and a snackbar, and the dialog closes with nothing
            // saved.
            if (categoryName.isBlank()) {
                editText.error = getString(R.string.str_campo_vazio)

                Snackbar.make(
                    binding.parentLayout,
                    getString(R.string.str_campo_vazio),
                    Snackbar.LENGTH_LONG
                ).show()

                dialog.dismiss()
            } else {
                for (index in verses.indices) {
                    applyColor(selectedHex, verses[index])
                }

                // The name is keyed by hex, which is how loadColorItems finds the label for each
                // custom row.
                prefsEditor!!.putString(
                    "namemarker_$selectedHex",
                    categoryName.toString()
                )
                prefsEditor!!.commit()

                // Copy so the set held by SharedPreferences is not modified in place
                customCores = HashSet(customCores!!)
                customCores!!.add(selectedHex)
                coresCustomArray.add(selectedHex)

                prefsEditor!!.putStringSet("coresCustom", customCores)
                prefsEditor!!.commit()

                // Re-reading after the commit keeps both fields equal to what is now stored, so
                // the next onRewardCheck counts the new colour.
                customCores = prefs!!.getStringSet("coresCustom", hashSetOf())
                coresCustomArray = ArrayList(customCores!!)

                dialog.dismiss()
                // The new colour is already applied, so the screen returns like any other pick.
                onBackPressed()
            }
        }

        // Cancelling loads a fresh ad, since the held one may have been used up by being shown.
        builder.setNegativeButton(R.string.str_menu_cancelar) { dialog, _ ->
            reloadRewardedAd()
            dialog.cancel()
        }

        builder.show()
    }

    /**
     * Logs ad display events and keeps the flow going when the ad cannot be shown.
     */
    private class RewardAdCallback(private val cn: CoresNew) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            Log.d(cn.logTag, "Ad was dismissed.")
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.d(cn.logTag, "Ad failed to show.")
            // If the ad cannot be shown, the colour dialog still opens so the user is not blocked.
            cn.showCustomColorDialog()
        }

        override fun onAdShowedFullScreenContent() {
            Log.d(cn.logTag, "Ad showed fullscreen content.")
            // A shown ad cannot be shown again, so the reference is cleared and the next attempt
            // skips straight to the dialog until a reload succeeds.
            cn.rewardedAd = null
        }
    }
}
