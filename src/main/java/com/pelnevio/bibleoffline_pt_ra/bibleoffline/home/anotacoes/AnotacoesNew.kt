/*
 * An Android screen shows one verse and lets the user write, save, delete or share a note on it
 * and pick a highlight colour. Notes and colours are stored in the "Options" SharedPreferences
 * under keys built from the book index, chapter and first verse number. onCreate must run first:
 * it sets up prefs, prefsEditor and backupManager, fills the views from the intent extras, and
 * builds the colour list. A colour click goes through onColorClick and applyHighlight and then
 * closes the screen. onBackPressed picks the next screen from what onCreate read: Bible text, main
 * menu, or a result for the caller.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.anotacoes

import adapters.ColorAdapter
import adapters.ColorClickListener
import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import app.adapters2.ThemeUtils
import app.adapters2.ColorItem
import app.binding.AnotacoesNewBinding
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.TextoBiblicoActivity
import com.google.android.gms.ads.AdView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics

class AnotacoesNew : AppCompatActivity(), ColorClickListener {
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var adView: AdView? = null
    /**
     * book, chapter and versicle make up the preference keys; versicle keeps only the first verse
     * of a range, set in onCreate.
     */
    private var book = ""
    private var versicle = ""
    private var chapter = 1
    /**
     * Theme mode from the "modo" preference; it sets the theme and the marker text and toolbar
     * icon colours.
     */
    private var mode = 0
    private var versionSelected: String? = null
    private var mFirebaseAnalytics4: FirebaseAnalytics? = null
    private var cores_custom: MutableSet<String>? = null
    lateinit var coresCustomArray: List<String>
    private val options: ArrayList<ColorItem?> = ArrayList<ColorItem?>()
    /**
     * Stays "" when there are no extras, becomes "empty" when the plan extra is absent, and
     * otherwise holds the plan extra; onBackPressed branches on "empty".
     */
    private var verse_from_option: String = ""
    private var start_pos: Int = 0
    private var end_pos: Int = 0
    private var from_option: Int = 0
    private var bol_ativo: Boolean = false
    /**
     * Return target for the Bible-text screen; it is only overwritten when the BOL extra is true.
     */
    private var livro_biblia: String = "01O"
    private var cap_biblia: String = "1"
    private var ver_biblia: String = "1"
    private var noAds = false
    private lateinit var binding: AnotacoesNewBinding

    /**
     * Deletes the note key for this verse, commits it at once, tells BackupManager the data
     * changed, and leaves through the normal back routing. Any exception is only printed, so the
     * screen then stays open.
     */
    private fun removeNote(dialogInterface: DialogInterface, i: Int) {
        try {
            // Key format example: book index 5, chapter 3, versicle "16" gives "anotacoes_5_3_16",
            // the same key that saveNote writes.
            prefsEditor!!.remove("anotacoes_" + ThemeUtils.getBookIndex(book) + "_" + chapter + "_" + versicle)
            prefsEditor!!.commit()
            backupManager!!.dataChanged()
            onBackPressed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun cancelDialog(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.cancel()
    }

    private fun onDeleteClick(view: View?) {
        showDeleteDialog()
    }

    private fun onShareClick(view: View?) {
        shareNote()
    }

    /**
     * Recolours the verse view, then saves the colour key under "cores_" with the same index,
     * chapter and verse suffix that onCreate reads back. Analytics errors are swallowed, so
     * logging can never undo or block the saved highlight.
     */
    private fun applyHighlight(cor_nova: String, position: Int) {
        binding.verseText.setBackgroundColor(ThemeUtils.getMarkerColor(cor_nova, applicationContext))
        binding.verseText.setTextColor(ThemeUtils.getMarkerTextColor(cor_nova, applicationContext, mode))
        prefsEditor!!.putString("cores_" + ThemeUtils.getBookIndex(book) + "_" + chapter + "_" + versicle, cor_nova)
        prefsEditor!!.commit()
        try {
            val bundle = Bundle()
            bundle.putString("color", cor_nova)
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, book + "_" + chapter + "_" + versicle)
            bundle.putString("versionsid", versionSelected)
            mFirebaseAnalytics4!!.logEvent("highlightverse", bundle)
        } catch (e: Exception) {
        }
    }

    /**
     * List order is what onColorClick relies on: index 0 is "no colour", 1 to 7 are the built-in
     * markers in a fixed order, and custom colours follow. options is never cleared, so a second
     * call would append duplicates.
     */
    fun loadColors() {
        // Get the colors
        var cor_amarelo: String? = prefs!!.getString("MarkerAmarelo", resources.getString(R.string.Amarelo))
        var cor_vermelho: String? = prefs!!.getString("MarkerVermelho", resources.getString(R.string.Vermelho))
        var cor_verde: String? = prefs!!.getString("MarkerVerde", resources.getString(R.string.Verde))
        var cor_azul: String? = prefs!!.getString("MarkerAzul", resources.getString(R.string.Azul))
        var cor_laranja: String? = prefs!!.getString("MarkerLaranja", resources.getString(R.string.Laranja))
        var cor_rosa: String? = prefs!!.getString("MarkerRosa", resources.getString(R.string.Rosa))
        var cor_roxo: String? = prefs!!.getString("MarkerRoxo", resources.getString(R.string.Roxo))
        var cor_transparente: String = resources.getString(R.string.No_Color)
        options.add(ColorItem(cor_transparente, resources.getColor(R.color.transparent), ""))
        options.add(ColorItem(cor_amarelo, resources.getColor(R.color.amarelo_yel), ""))
        options.add(ColorItem(cor_vermelho, resources.getColor(R.color.vermelho_red), ""))
        options.add(ColorItem(cor_verde, resources.getColor(R.color.verde_gre), ""))
        options.add(ColorItem(cor_azul, resources.getColor(R.color.azul_bla), ""))
        options.add(ColorItem(cor_laranja, resources.getColor(R.color.laranja_ora), ""))
        options.add(ColorItem(cor_rosa, resources.getColor(R.color.rosa_pin), ""))
        options.add(ColorItem(cor_roxo, resources.getColor(R.color.roxo_pur), ""))

        // The stored set is copied into a list so it can be indexed. Its order is the set's
        // iteration order, so custom colours may appear in any order.
        cores_custom = prefs!!.getStringSet("coresCustom", HashSet<String>())
        coresCustomArray = ArrayList<String>(cores_custom!!)
        println("Henrik - cores - " + coresCustomArray)

        for (i in coresCustomArray.indices) {
            var nome_cor: String? = prefs!!.getString("namemarker_" + coresCustomArray.get(i), "Marcador Teste")
            try {
                // Each entry is a hex code without "#", for example "FFAA00", which becomes
                // "#FFAA00". A code that fails to parse is skipped, and later items move up one
                // position.
                options.add(ColorItem(nome_cor, Color.parseColor("#" + coresCustomArray.get(i)), coresCustomArray.get(i)))
            } catch (e: Exception) {
            }
        }
        //Create the adapter
        val adapter: ColorAdapter = ColorAdapter(this, R.layout.list_item_color, R.id.listTextColor, options, this, mode, false)
        binding.colorList.setAdapter(adapter)
    }

    /**
     * Only a non-empty note is written; an empty field leaves any stored note unchanged. "ver"
     * records the edited verse as an int. A non-numeric versicle throws there, before commit, so
     * no snackbar is shown.
     */
    fun saveNote() {
        try {
            if (binding.noteEdit.getText()!!.length > 0) {
                prefsEditor!!.putString("anotacoes_" + ThemeUtils.getBookIndex(book) + "_" + chapter + "_" + versicle, binding.noteEdit.getText().toString())
                //Remember the edited verse
                prefsEditor!!.putInt("ver", versicle.toInt())
                prefsEditor!!.commit()
                backupManager!!.dataChanged()
                Snackbar.make(binding.snackbarAnchor, getString(R.string.anotacao_salva), Snackbar.LENGTH_LONG).show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shares the raw note text through the system chooser; a failure to start it is ignored.
     */
    fun shareNote() {
        val intent: Intent = Intent(Intent.ACTION_SEND)
        intent.setType("text/plain")
        intent.putExtra(Intent.EXTRA_TEXT, binding.noteEdit.getText().toString())
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.partilhar_via)))
        } catch (e: Exception) {
        }
    }

    /**
     * Each position maps to a fixed colour key, whatever the display name is. Custom entries store
     * their hex code instead. Position 0 returns at once, so nothing changes and the screen stays
     * open.
     */
    override fun onColorClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        println("Henrik - Entrei aqui " + options.get(position)!!.name + " " + position)
        when (position) {
            0 -> return
            1 -> applyHighlight("amarelo", position)
            2 -> applyHighlight("vermelho", position)
            3 -> applyHighlight("verde", position)
            4 -> applyHighlight("azul", position)
            5 -> applyHighlight("laranja", position)
            6 -> applyHighlight("rosa", position)
            7 -> applyHighlight("roxo", position)
            else -> {
                val cor_nova = options.get(position)!!.code
                applyHighlight(cor_nova!!, position)
            }
        }
        // A back key down and up is sent through the view hierarchy, so picking a colour closes
        // the screen like a back press, through onBackPressed.
        parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        parent.rootView.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    /**
     * Three exits: the Bible-text screen when BOL was set, the main menu when no plan extra was
     * given, otherwise a RESULT_OK result for the caller. super.onBackPressed then finishes this
     * screen in every case.
     */
    override fun onBackPressed() {
        if (bol_ativo == true) {
            val backIntentLivrosCap: Intent = Intent(this, TextoBiblicoActivity::class.java)
            backIntentLivrosCap.putExtra("bibleoffline.sal.LIVRO", livro_biblia)
            backIntentLivrosCap.putExtra("bibleoffline.sal.CAP", cap_biblia)
            backIntentLivrosCap.putExtra("bibleoffline.sal.VER", ver_biblia)
            backIntentLivrosCap.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(backIntentLivrosCap)
        } else if (verse_from_option.contentEquals("empty")) {
            // "escolheumenu" value 1, also the default, opens the drawer variant; any other value
            // opens the plain main activity.
            val menu: Int = prefs?.getInt("escolheumenu", 1) ?: 1
            val intent: Intent = Intent(this, YourAppMainActivity::class.java)
            val intent2: Intent = Intent(this, YourAppMainActivityDrawer::class.java)
            if (menu == 1) startActivity(intent2)
            else startActivity(intent)
        } else {
            val return_new: Intent = Intent()
            try {
                // "veredit" is only added when versicle parses as an int; otherwise the result
                // carries no verse.
                val check_too: Int = versicle.toInt()
                return_new.putExtra("veredit", check_too)
            } catch (e: Exception) {
            }
            setResult(RESULT_OK, return_new)
        }
        super.onBackPressed()
    }

    /**
     * The preferences are read before super.onCreate because the theme has to be set before the
     * views are inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false) ?: false
        // prefs was assigned on the line above, so the null assertion holds; a missing key gives
        // mode 0, the default theme.
        mode = prefs?.getInt("modo", 0)!!
        versionSelected = prefs?.getString("versaob", getString(R.string.default_version_name_biblia))

        //Call the dark theme
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }
        super.onCreate(savedInstanceState)
        binding = AnotacoesNewBinding.inflate(layoutInflater)
        val view: View = binding.getRoot()
        setContentView(view)

        mFirebaseAnalytics4 = FirebaseAnalytics.getInstance(this)

        val versions: Array<String> = ThemeUtils.getBookNames(versionSelected, applicationContext)

        // get paragraph details
        val bundle: Bundle? = getIntent().getExtras()
        if (bundle != null) {
            try {
                book = bundle.getString("livrod", "")
                chapter = bundle.getInt("capd", 1)
                versicle = bundle.getString("verd", "")
                // The verse string is trimmed and cut at "-": " 16-18 " becomes "16". An empty
                // string leaves an empty array, so [0] throws and the catch skips the rest of the
                // extras.
                versicle = versicle.trim { it <= ' ' }.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]

                val verse_reflected: String? = bundle.getString("shareText", "")
                val verse: String? = bundle.getString("shareText1", "1")
                val verse_note: String? = bundle.getString("shareText3", "")

                // The header takes the book name at the book's index. For example, name "João",
                // chapter 3 and verse "16" give "João 3:16".
                val verseHeader: String = String.format("%s %d:%s", versions[ThemeUtils.getBookIndex(book)], chapter, verse)
                binding.referenceTitle.setText(verseHeader)
                binding.verseText.setText(verse_reflected)
                // With no saved highlight the key falls back to "transparent" for both the
                // background and the text colour.
                binding.verseText.setBackgroundColor(ThemeUtils.getMarkerColor(prefs!!.getString("cores_" + ThemeUtils.getBookIndex(book) + "_" + chapter + "_" + versicle, "transparent"), applicationContext))
                binding.verseText.setTextColor(ThemeUtils.getMarkerTextColor(prefs!!.getString("cores_" + ThemeUtils.getBookIndex(book) + "_" + chapter + "_" + versicle, "transparent"), applicationContext, mode))
                // An existing note is only shown when the extra is non-empty, so the field keeps
                // its hint otherwise.
                if (verse_note != "") binding.noteEdit.setText(verse_note)

                // The BOL flag decides which return extras are read. The plan extras are read only
                // when it is false, so verse_from_option stays "" in the BOL case.
                bol_ativo = bundle.getBoolean("bibleoffline.sal.BOL", false)
                if (bol_ativo == true) {
                    livro_biblia = bundle.getString("bibleoffline.sal.LIVRO", "01O")
                    cap_biblia = bundle.getString("bibleoffline.sal.CAP", "1")
                    ver_biblia = bundle.getString("bibleoffline.sal.VER", "1")
                } else {
                    from_option = bundle.getInt(ReflexaoTextoActivityAnimation.EXTRA_TAB, 0)
                    verse_from_option = bundle.getString(ReflexaoTextoActivityAnimation.EXTRA_PLANO, "empty")
                    start_pos = bundle.getInt(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, 0)
                    end_pos = bundle.getInt(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, 0)
                }
            } catch (e: Exception) {
            }
        }

        binding.deleteButton.setOnClickListener(View.OnClickListener { view1: View? -> onDeleteClick(view1) })
        binding.shareButton.setOnClickListener(View.OnClickListener { view1: View? -> onShareClick(view1) })

        // Populate options
        loadColors()
    }

    /**
     * Menu icons are tinted white for modes that need light toolbar icons. mutate() keeps the tint
     * from spreading to other users of the same drawable.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu, menu)
        if (ThemeUtils.usesWhiteToolbarIcons(mode) == true) {
            for (itemToRecolor in 0 until menu.size()) {
                val drawable: Drawable? = menu.getItem(itemToRecolor).getIcon()
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
        return true
    }

    /**
     * The ad view, when present, is destroyed before the activity's own teardown.
     */
    public override fun onDestroy() {
        if (adView != null) {
            adView!!.destroy()
        }
        super.onDestroy()
    }

    /**
     * The toolbar up arrow goes through the same routing as the back key; save only stores
     * non-empty notes.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            R.id.action_save -> {
                saveNote()
                return true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * The ad view is paused after the activity pauses, and resumed in onResume.
     */
    public override fun onPause() {
        super.onPause()
        if (adView != null) {
            adView!!.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }

    /**
     * Yes runs removeNote, which deletes the note and leaves the screen; No only closes the
     * dialog.
     */
    fun showDeleteDialog() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.Delete))
        builder.setMessage(getString(R.string.confirm_delete_note))
        builder.setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> removeNote(dialog, which) })
        builder.setNegativeButton(android.R.string.no, DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> cancelDialog(dialog, which) })
        builder.show()
    }
}
