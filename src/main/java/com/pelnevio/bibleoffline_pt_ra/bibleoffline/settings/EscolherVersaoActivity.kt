/*
 * Lets the user pick one of two home screens and remembers the pick. onCreate reads the "Options"
 * preferences, applies the stored theme and preselects one of two radio buttons, which its
 * listeners keep mutually exclusive. Either button calls startSelectedActivity. It saves
 * "escolheumenu" (2 for YourAppMainActivity, 1 for YourAppMainActivityDrawer), opens that screen
 * with the incoming intent's extras and data, and finishes.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.settings

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.adapters2.ThemeUtils.getThemeForMode
import app.binding.EscolherVersaoBinding
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer

class EscolherVersaoActivity : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: android.app.backup.BackupManager? = null

    private var mode: Int = 0
    private lateinit var binding: EscolherVersaoBinding

    private var escolheumenu: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {

        backupManager = android.app.backup.BackupManager(this)

        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        mode = prefs?.getInt("modo", 0) ?: 0
        escolheumenu = prefs?.getInt("escolheumenu", 1) ?: 1

        // Sets "menufirst" to true every time this screen is created, before any choice is made.
        prefsEditor?.putBoolean("menufirst", true)
        prefsEditor?.apply()

        // A stored mode of 0, which is also the default, keeps the current theme. The theme is set
        // before super.onCreate and inflation so the views use it.
        if (mode >= 1) {
            setTheme(getThemeForMode(mode, false))
        }

        super.onCreate(savedInstanceState)

        binding = EscolherVersaoBinding.inflate(layoutInflater)
        val rootView = binding.rootView
        setContentView(rootView)

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)


        // These two listeners make the radios act as one group: checking either one unchecks the
        // other. An uncheck does nothing, so the pair never calls back and forth.
        binding.firstRadio.setOnCheckedChangeListener { buttonView, isChecked ->

            // Se o compound button estiver marcado (true)
            //  - fazer somente para um unico compound button
            // desmarcar radio buttons
            if (isChecked) {
                // desmarca segundo radio button
                binding.secondRadio.isChecked = false
            }
        }

        binding.secondRadio.setOnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked) {
                // desmarca primeiro radio button
                binding.firstRadio.isChecked = false
            }
        }

        binding.firstButton.setOnClickListener { startSelectedActivity() }
        binding.secondButton.setOnClickListener { startSelectedActivity() }

        // A stored 2 preselects the first radio. Any other value, including the default 1,
        // preselects the second, and the listener above clears its partner.
        if (escolheumenu==2) {
            binding.firstRadio.isChecked =  true
        } else {
            binding.secondRadio.isChecked =  true
        }
    }

    /**
     * Checks the radio that belongs to the tapped image. The cast throws if the view is not an
     * ImageView.
     */
    fun checkImages(view: View) {
        val clicked_image = view as ImageView
        if (binding.imageOne == clicked_image) {
            binding.firstRadio.isChecked =  true
        }
        if (binding.imageTwo == clicked_image) {
            binding.secondRadio.isChecked =  true
        }
    }

    @Suppress("deprecation", "unused")
    fun startSelectedActivity() {
        // The original intent's extras and data are read before the local intent below shadows the
        // activity property.
        val extras2 = intent.extras
        val action = intent.data
        val intent: Intent
        // If the first radio is checked, this opens YourAppMainActivity and stores 2. Otherwise it
        // opens the drawer screen and stores 1, and Splash reads that value at the next launch.
        if (binding.firstRadio.isChecked) {
            intent = Intent(this, YourAppMainActivity::class.java)
            prefsEditor?.putInt("escolheumenu", 2)
            prefsEditor?.apply()
        }else {
            intent = Intent(this, YourAppMainActivityDrawer::class.java)
            prefsEditor?.putInt("escolheumenu", 1)
            prefsEditor?.apply()
        }
        if (extras2!=null) intent.putExtras(extras2)
        if (action!=null) intent.setData(action)
        binding.loading.visibility = View.VISIBLE
        startActivity(intent)
        finish()
        return
    }

}
