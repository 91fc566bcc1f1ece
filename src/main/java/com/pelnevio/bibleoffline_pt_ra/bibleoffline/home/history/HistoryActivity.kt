/*
 * Shows the reading history kept in the "Options" preferences as a list and reopens a chosen
 * entry. loadHistory parses the stored JSON array into parallel arrays (books, caps, versions,
 * values), indexed by list position. onCreate and the menu handlers show values through an
 * ArrayAdapter. Clicks read the other arrays at the same position. The backup menu item swaps the
 * stored history for placeholder entries, and a Snackbar action can write the saved copy back.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.history

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.format.DateFormat
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import app.adapters2.ThemeUtils
import app.binding.ListBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.android.material.snackbar.Snackbar
import java.util.Calendar
import java.util.Locale
import org.json.JSONArray

class HistoryActivity : AppCompatActivity() {

	/**
	 * Parallel arrays rebuilt by loadHistory; index j in each refers to the same history entry and
	 * to row j of the list.
	 */
	lateinit var books: Array<String?>
	lateinit var verses: Array<String?>
	lateinit var booksShort: Array<String>
	lateinit var values: Array<String?>
	lateinit var caps: Array<Int?>
	lateinit var versions: Array<Int?>

	private var verseCount = 0
	private var adFree: Boolean? = null
	/**
	 * Read once in onCreate, so a backup taken later saves the history as it was when the screen
	 * opened.
	 */
	private var history: String? = null
	private var versionName: String? = null
	/**
	 * Set only by the backup menu item; restoreHistory writes it back to the "history" preference.
	 */
	private var historyBackup: String? = null
	private lateinit var binding: ListBinding
	private lateinit var prefs: SharedPreferences
	private lateinit var editor: SharedPreferences.Editor
	private lateinit var backupManager: android.app.backup.BackupManager
	private lateinit var context: Context
	lateinit var adapter: ArrayAdapter<String>
	lateinit var listView: ListView
	private var mode = 0

	private val prefsName = "Options"
	private val tag = "MyActivity"
	private val fragmentTag = "HISTORY_FRAGMENT"

	/**
	 * Rebuilds the parallel arrays from the "history" preference, falling back to a built-in list
	 * of identical entries when none is stored.
	 */
	private fun loadHistory() {
		try {
			val defaultHistory = "[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]"

			val history = prefs.getString("history",
					defaultHistory)
			val historyData1 = JSONArray(history)
			// join wraps each string element in double quotes, which is why the loop strips quotes
			// before splitting on "@".
			val joined = historyData1.join(",")
			val historyData2: List<String> = joined.split(",".toRegex())
			val historyData3 = historyData2.dropLastWhile { it.isEmpty() }
			verses = historyData3.toTypedArray()

			// The arrays are sized from the split result, so an entry holding a comma would count
			// as two rows.
			verseCount = verses.size
			values = arrayOfNulls(verseCount)
			books = arrayOfNulls(verseCount)
			caps = arrayOfNulls(verseCount)
			versions = arrayOfNulls(verseCount)

			for (j in 0 until verseCount) {
				val entry = verses[j]!!.replace("\"", "")
				val historyData1 = entry.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
				// Example: "X@3@16@86400" gives book X, chapter 3, verse 16 and a date from 86400
				// seconds, shown as "<date> - <short name> 3.16". An entry with fewer than four
				// fields throws here; the catch then ends the loop and later rows stay unset.
				if (historyData1.size < 5) { // entries with five or more fields are shown as blank lines
					books[j] = historyData1[0]
					caps[j] = historyData1[1].toInt()
					versions[j] = historyData1[2].toInt()
					values[j] = formatDate(historyData1[3].toLong()) + " - " + booksShort[ThemeUtils.getBookIndex(books[j])] + " " + caps[j] + "." + versions[j]
				} else {
					values[j] = ""
				}
			}
		} catch (e: Exception) {
			Log.v("History: C", e.toString())
		}

	}
	
	// timestamp is in seconds
	private fun formatDate(timestamp: Long): String {
		// The seconds are multiplied by 1000 because Calendar takes milliseconds; the result uses
		// the device time zone.
		val cal = Calendar.getInstance(Locale.ENGLISH)
		cal.timeInMillis = timestamp * 1000
		return DateFormat.format("dd-MM-yyyy", cal).toString()
	}

	/**
	 * Stores the chosen book, chapter and verse under "livro", "cap" and "ver", which the main
	 * screen reads. It then opens the drawer variant when "escolheumenu" is 1 or unset, and the
	 * plain main activity otherwise.
	 */
	private fun onBookItemClick(activity: HistoryActivity, parent: AdapterView<*>, view: View, position: Int, id: Long) {
		try {
			activity.editor.putString("livro", activity.books[position])
			val realCap = activity.caps[position]
			if (realCap != null) {
				activity.editor.putInt("cap", realCap)
			}
			val realVers = activity.versions[position]
			if (realVers != null) {
				activity.editor.putInt("ver", realVers)
			}
			activity.editor.commit()
			// Tells the platform backup service that preferences changed, after the commit has
			// written them.
			activity.backupManager.dataChanged()
			val escolheuMenu = activity.prefs.getInt("escolheumenu", 1)
			val i = YourAppMainActivity::class.java
			var activityMain: Intent
			activityMain = Intent(activity, i)
			if (escolheuMenu == 1) activityMain = Intent(activity, YourAppMainActivityDrawer::class.java)
			activity.startActivity(activityMain)
		} catch (e: Exception) {
		}
	}

	/**
	 * Writes historyBackup back as the stored history. It then reloads the arrays and attaches a
	 * new adapter, because the old adapter still holds the old values array.
	 */
	private fun restoreHistory(activity: HistoryActivity, view: View) {
		try {
			activity.editor.putString("history", activity.historyBackup)
			activity.editor.commit()
			activity.loadHistory()
			activity.adapter = ArrayAdapter(activity, R.layout.space_up, activity.values)
			activity.binding.listView.adapter = activity.adapter
			activity.adapter.notifyDataSetChanged()
		} catch (e: Exception) {

		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {

		// Preferences and the theme are prepared before super.onCreate, since setTheme only
		// affects views inflated after it.
		backupManager = BackupManager(this)
		prefs = getSharedPreferences(prefsName, MODE_PRIVATE)
		editor = prefs.edit()
		context = this
		// record this screen in the stored fragment list
		val fCount = prefs.getInt("tfragment_size", 0)
		val fragmentRes = HistoryActivity::class.java.simpleName
		// Appends this screen's class name as the next numbered "tfragment_" entry and increments
		// the stored count.
		editor.putString("tfragment_$fCount", fragmentRes)
		editor.putInt("tfragment_size", fCount + 1)
		editor.commit()
		//get preferences
		adFree = prefs.getBoolean("compra_noads", false)
		history = prefs.getString("history",
				"[\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\",\"01O@1@1@1434724751\"]")
		versionName = prefs.getString("versaob", getString(R.string.nvresource))
		booksShort = ThemeUtils.getBookNames(versionName,
				context)
		mode = prefs.getInt("modo", 0)

		// Mode 0 keeps the manifest theme; higher modes pick a theme from ThemeUtils.
		if (mode >= 1) setTheme(ThemeUtils.getThemeForMode(mode, true))
		super.onCreate(savedInstanceState)

		binding = ListBinding.inflate(layoutInflater)
	    setContentView(binding.root)
		title = getString(R.string.sidebar1)

		//get history
		loadHistory()
		// The adapter is built from values, so loadHistory must run first.
		adapter =
				ArrayAdapter(this, R.layout.space_up, values)
		binding.listView.adapter = adapter
		listView = binding.listView
		listView.isTextFilterEnabled = true

		listView.onItemClickListener =
			AdapterView.OnItemClickListener { parent, view, position, id ->
				onBookItemClick(
					this,
					parent,
					view,
					position,
					id
				)
			}
	}

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		// Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.historicdrawer, menu)
		// mutate gives each icon its own drawable state, so the tint does not spread to other
		// users of the same drawable; a null menu yields zero items.
		if (ThemeUtils.usesWhiteToolbarIcons(mode)) {
			val menuItemCount = menu?.size() ?: 0
			for (i in 0 until menuItemCount) {
				val menuItemIcon = menu?.getItem(i)?.icon ?: continue
				menuItemIcon.mutate()
				menuItemIcon.setColorFilter(
					ContextCompat.getColor(this, R.color.market_buy),
					PorterDuff.Mode.SRC_ATOP
				)
			}
		}
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
		android.R.id.home -> {
			onBackPressed()
			true
		}
		// Saves the current history, then stores entries with a fifth "@1" field, which
		// loadHistory shows as blank rows. The Snackbar action restores the saved copy.
		R.id.menu_backup -> {
			historyBackup = history
			editor.putString("history",
					"[\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\",\"01O@1@1@1434724751@1\"]")
			editor.commit()
			Snackbar.make(binding.contentLayout, getString(R.string.restauranota), Snackbar.LENGTH_LONG)
					.setAction(getString(R.string.restaurar)) { view -> restoreHistory(this, view) }.show()
			loadHistory() //update info
			adapter = ArrayAdapter(this, R.layout.space_up, values)
			binding.listView.adapter = adapter
			adapter.notifyDataSetChanged()
			true
		}

		else -> super.onOptionsItemSelected(item)
    }

}
