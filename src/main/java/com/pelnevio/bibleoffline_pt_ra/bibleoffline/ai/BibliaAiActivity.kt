/*
 * Builds a Compose chat screen. onCreate reads the "Options" preferences (ad flag, mode, Bible
 * version and font size), resolves the book names for that version, sets the question total and
 * loads a signed-in user's messages into the view model. These values are passed to ChatbotUI
 * inside a theme chosen by the mode, and onDestroy shuts down Firestore.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.ai

import android.app.Activity
import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.graphics.Color
import mirorio.chat.ChatbotUI
import mirorio.chat.QuestionCounter
import com.pelnevio.bibleoffline_pt_ra.R
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.helper.ChatbotViewModel
import theme.ComposeTheme
import app.adapters2.ThemeUtils

class BibliaAiActivity : AppCompatActivity() {

    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Read from "modo". A value of 0 keeps the default theme, and 1 or more picks a theme through
     * ThemeUtils before super.onCreate.
     */
    internal var modo = 0
        private set
    private var adsRemoved = false ; private var context: Context? = null; private lateinit var mActivity: Activity
    private var versaoBiblia = "acf"
    var fontSize = 18f
        private set
    var livros: Array<String> = arrayOf()
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        preferences = getSharedPreferences("Options", MODE_PRIVATE)
        preferencesEditor = preferences?.edit()
        adsRemoved = preferences?.getBoolean("compra_noads", false) == true
        modo = preferences?.getInt("modo", 0)!!
        versaoBiblia = preferences?.getString("versaob", getString(R.string.versao_biblia)) ?: "acf"
        fontSize = preferences?.getFloat("fonte", 18f) ?: 18f
        livros = ThemeUtils.getBookNames(versaoBiblia, this)
        val mRemoteConfig = FirebaseRemoteConfig.getInstance()
        // The remote value is only the fallback when no "totalai" is stored locally. ChatbotUI
        // below still receives this remote value, not the stored one.
        val totalai = mRemoteConfig.getLong("totalai").toInt()
        QuestionCounter.setTotal(preferences?.getInt("totalai", totalai) ?: totalai)
        val user = FirebaseAuth.getInstance().currentUser
        var chatbotViewModel = ChatbotViewModel(application)
        // Messages load only when a user is signed in, so a signed-out user starts with an empty
        // chat.
        user?.let { chatbotViewModel.loadMessages(it) }
        if (modo >= 1) {
            // setTheme must run before super.onCreate so the theme reaches the window and the
            // colour attribute read in setContent.
            setTheme(ThemeUtils.getThemeForMode(modo, true))
        }
        supportActionBar?.apply {
            title = "Genesys AI"
            subtitle = "Online"
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
        }
        context = this
        mActivity = this; super.onCreate(savedInstanceState)
        setContent {
            ComposeTheme.AppTheme(mode = modo) {
                ChatbotUI(viewModel = chatbotViewModel, fontSize, Color(
                    ThemeUtils.getColorFromAttr(this, R.attr.colorTitlePlayerS)),
                    livros, mActivity, totalai, adsRemoved, modo)
            }
        }}
    override fun onDestroy() {
        super.onDestroy()
        // Firestore is terminated every time this activity is destroyed, including on
        // configuration changes.
        FirebaseFirestore.getInstance().terminate()
    }
}
