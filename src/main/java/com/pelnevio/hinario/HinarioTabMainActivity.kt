/*
 * Lists the hymns of the hymnal named by the "hino" pref and opens the tapped one. The theme is
 * set from the mode pref, and the hymnal's table is read in id order into parallel id and label
 * lists. A tap saves that hymn's id as "hinoid" before HinarioMainActivity starts.
 */
package com.pelnevio.hinario

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import adapters.ResultAdapter
import app.adapters2.ThemeUtils
import app.binding.ActivityDevocionaisBinding
import database.DatabaseHelper

/**
 * The hymn index of the hymnal stored under "hino": one line "id - titulo" per hymn; a tap stores
 * "hinoid" and opens the hymn in HinarioMainActivity.
 */
class HinarioTabMainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val prefs = getSharedPreferences("Options", MODE_PRIVATE)
        val mode = prefs.getInt("modo", 0)
        // setTheme has to run before super.onCreate to apply; mode 0 keeps the manifest theme.
        if (mode >= 1) setTheme(ThemeUtils.getThemeForMode(mode, true))
        super.onCreate(savedInstanceState)
        val binding = ActivityDevocionaisBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val hinoCode = prefs.getString("hino", "cc") ?: "cc"
        val dbHelper = DatabaseHelper(this)
        dbHelper.createDatabase()
        dbHelper.openDatabase()
        val titles = ArrayList<String>()
        val ids = ArrayList<Int>()
        // The table name comes from a pref because a table name cannot be a bound parameter. ids
        // and titles are filled together, so a list position maps to its hymn's id.
        dbHelper.writableDatabase.query(hinoCode, arrayOf("id", "titulo"), null, null, null, null, "id").use { c ->
            while (c.moveToNext()) {
                ids.add(c.getInt(0))
                titles.add(c.getInt(0).toString() + " - " + c.getString(1))
            }
        }
        dbHelper.close()

        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = ResultAdapter(titles, this) { _, position ->
            prefs.edit().putInt("hinoid", ids[position]).apply()
            startActivity(Intent(this, HinarioMainActivity::class.java))
        }
    }
}
