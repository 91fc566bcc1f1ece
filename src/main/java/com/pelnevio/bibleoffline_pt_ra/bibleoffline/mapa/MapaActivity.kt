/*
 * Shows one journey at a time on a Google map and lets the user switch journeys or jump to a
 * linked Bible passage. The journey index is kept in the "Options" preferences under "mapa".
 * onCreate reads the preferences and theme, then loadMap asks the map fragment for its GoogleMap,
 * and drawMap turns semicolon-separated string resources into a camera position, markers and a
 * connecting line. The menu arrows and the spinner change the journey by saving a new index, then
 * finishing and restarting the activity with the same intent, so each journey is drawn fresh.
 * Tapping a marker opens a dialog that can save the passage and start a main screen.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.mapa

import android.app.backup.BackupManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.MenuItemCompat
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.android.gms.ads.AdView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import app.binding.FragmentHostBinding
import app.adapters2.ThemeUtils

class MapaActivity : AppCompatActivity(), GoogleMap.OnMarkerClickListener {
    // View Binding
    private lateinit var binding: FragmentHostBinding
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from "modo" in onCreate; 0 keeps the manifest theme, and the value also
     * decides the menu icon tint.
     */
    private var mode = 0
    /**
     * Index of the shown journey, used for both the rows of mapa_viagem and stringArrayIds; read
     * from preferences in onCreate and again in onCreateOptionsMenu.
     */
    var mapa = 0
        private set
    /**
     * Journey count, used to wrap the previous and next arrows around the ends.
     */
    private var viagemLength = 0
    /**
     * Set to 1 after an arrow has saved and restarted, so the spinner listener of this instance
     * does not save and restart a second time.
     */
    var reloading = 0
        private set
    private var ads: Boolean? = null
    private var versaob: String? = null
    /**
     * Fields of the last tapped marker's snippet, in the order message, book, chapter, verse;
     * saveSelectionAndOpen reads entries 1 to 3.
     */
    private var dados: Array<String>? = null
    lateinit var Viagem: Array<String>
    lateinit var ViagemPontos: Array<String>
    /**
     * Markers in the same order as ViagemPontos, so onMarkerClick can find a point's index by
     * comparing markers.
     */
    lateinit var point: Array<Marker?>
    lateinit var drawable: Array<Drawable?>
    private var spinner: Spinner? = null
    private lateinit var adView: AdView
    private val prefsName = "Options"
    /**
     * Marker icon for each point index: point i uses entry i, so a journey with more than 40
     * points would go past the end in drawMap.
     */
    private val drawableIds = intArrayOf(
        R.drawable.image1,
        R.drawable.image2,
        R.drawable.image3,
        R.drawable.image4,
        R.drawable.image5,
        R.drawable.image6,
        R.drawable.image7,
        R.drawable.image8,
        R.drawable.image9,
        R.drawable.image10,
        R.drawable.image11,
        R.drawable.image12,
        R.drawable.image13,
        R.drawable.image14,
        R.drawable.image15,
        R.drawable.image16,
        R.drawable.image17,
        R.drawable.image18,
        R.drawable.image19,
        R.drawable.image20,
        R.drawable.image21,
        R.drawable.image22,
        R.drawable.image23,
        R.drawable.image24,
        R.drawable.image25,
        R.drawable.image26,
        R.drawable.image27,
        R.drawable.image28,
        R.drawable.image29,
        R.drawable.image30,
        R.drawable.image31,
        R.drawable.image32,
        R.drawable.image33,
        R.drawable.image34,
        R.drawable.image35,
        R.drawable.image36,
        R.drawable.image37,
        R.drawable.image38,
        R.drawable.image39,
        R.drawable.image40
    )
    /**
     * Point arrays, one per journey, indexed by mapa, so mapa_viagem needs a matching entry here
     * for every row.
     */
    private val stringArrayIds = intArrayOf(
        R.array.mapa_viagem1_pontos,
        R.array.mapa_viagem2_pontos,
        R.array.mapa_viagem3_pontos,
        R.array.mapa_viagem4_pontos
    )

    /**
     * The preferences are read before super.onCreate because setTheme only takes effect when it is
     * called before the views are created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        ads = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)!!
        versaob = prefs?.getString("versaob", getString(R.string.sempre_def_bible))
        mapa = prefs?.getInt("mapa", 0) ?: 0
        // Counted from the resource here so the arrows wrap correctly even before drawMap has run.
        viagemLength = resources.getStringArray(R.array.mapa_viagem).size
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }
        super.onCreate(savedInstanceState)
        binding = FragmentHostBinding.inflate(
            layoutInflater
        )
        setContentView(binding.root)
        // The drawing itself happens later, when the map callback arrives.
        loadMap()
        this.title = ""
    }

    override fun onDestroy() {
        // adView is lateinit, so each lifecycle call checks isInitialized first, because touching
        // it before assignment would throw.
        if (this::adView.isInitialized) {
            adView.destroy()
        }
        super.onDestroy()
    }

    override fun onPause() {
        if (this::adView.isInitialized) {
            adView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (this::adView.isInitialized) {
            adView.resume()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            // Previous wraps from the first journey to the last: with 4 journeys, mapa 0 saves 3,
            // and mapa 2 saves 1.
            R.id.action_previous -> try {
                if (mapa == 0) {
                    prefsEditor!!.putInt("mapa", viagemLength - 1)
                    try {
                        spinner?.setSelection(viagemLength - 1)
                        // commit writes synchronously, so the restarted instance reads the new
                        // "mapa" in its onCreate.
                        prefsEditor!!.commit()
                    } catch (ignored: NullPointerException) {
                    }
                } else {
                    prefsEditor!!.putInt("mapa", mapa - 1)
                    spinner?.setSelection(mapa - 1)
                    prefsEditor!!.commit()
                }
                // Tells the backup service that the preferences changed.
                backupManager!!.dataChanged()
                reloading = 1
                // Finishing and then starting the same intent makes a new instance, which redraws
                // the chosen journey from scratch.
                finish()
                startActivity(intent)
            } catch (ignored: Exception) {
            }

            R.id.action_next -> try {
                // Next wraps from the last journey to the first: with 4 journeys, mapa 3 saves 0.
                if (mapa == viagemLength - 1) {
                    prefsEditor!!.putInt("mapa", 0)
                    spinner?.setSelection(0)
                    prefsEditor!!.commit()
                } else {
                    prefsEditor!!.putInt("mapa", mapa + 1)
                    spinner?.setSelection(mapa + 1)
                    prefsEditor!!.commit()
                }
                backupManager!!.dataChanged()
                reloading = 1
                finish()
                startActivity(intent)
            } catch (ignored: Exception) {
            }

            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.mapa, menu)

        try {
            mapa = prefs?.getInt("mapa", 0) ?: 0
        } catch (ignored: Exception) {
        }

        // The spinner lives in the action view of the action_tema menu item.
        spinner = (MenuItemCompat.getActionView(menu?.findItem(R.id.action_tema))
            .findViewById<View>(R.id.spinner_tema)) as Spinner
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, i: Int, l: Long) {
                // Skipping the current index stops the setSelection(mapa) below from restarting
                // every new instance in an endless loop.
                if (i != mapa && reloading == 0) {
                    prefsEditor!!.putInt("mapa", i)
                    prefsEditor!!.commit()
                    this@MapaActivity.finish()
                    this@MapaActivity.startActivity(this@MapaActivity.intent)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        spinner?.setSelection(mapa)
        val light = ThemeUtils.usesWhiteToolbarIcons(mode)
        if (light) {
            // Each icon is mutated before tinting, so the black_overlay filter does not change the
            // shared drawable used elsewhere.
            for (i in 0 until (menu?.size() ?: 0)) {
                val drawable = menu?.getItem(i)?.icon

                drawable?.mutate()
                if (drawable != null) {
                    drawable.setColorFilter(
                        ContextCompat.getColor(
                            this@MapaActivity,
                            R.color.black_overlay
                        ), PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Expects the fragment in fragmentContainer to be a SupportMapFragment, because the cast
     * throws otherwise; getMapAsync calls drawMap once the map is ready.
     */
    private fun setupMapFragment() {
        val fragmentManager = supportFragmentManager
        val mapFragment = fragmentManager.findFragmentById(binding.fragmentContainer.id)
        (mapFragment as SupportMapFragment).getMapAsync(
            OnMapReadyCallback { map -> // Access GoogleMap object here
                drawMap(map)
            }
        )
    }

    private fun loadMap() {
        // Initiate the map fragment
        setupMapFragment()
    }

    /**
     * A journey row uses fields 3, 4 and 5 as longitude, latitude and zoom. A point row holds
     * book;chapter;verse;longitude;latitude;title;message. For example, "X;3;16;20.25;10.5;T;M"
     * gives a marker at latitude 10.5, longitude 20.25, with title T and snippet "M;X;3;16".
     */
    private fun drawMap(map: GoogleMap) {
        // Removes anything drawn earlier before the new markers and line are added.
        map.clear()
        val viagemLinhas: PolylineOptions
        val viagemLinha: Array<String>
        drawable = arrayOfNulls<Drawable?>(drawableIds.size)
        for (i in drawableIds.indices) {
            drawable[i] = resources.getDrawable(drawableIds[i])
        }
        val z = mapa
        Viagem = resources.getStringArray(R.array.mapa_viagem)
        viagemLength = Viagem.size
        viagemLinha = Viagem[z].split(";").toTypedArray()
        val startLatitude = viagemLinha[4].toFloat()
        val startLongitude = viagemLinha[3].toFloat()
        val startZoom = viagemLinha[5].toInt()
        val default = CameraUpdateFactory.newLatLngZoom(
            LatLng(
                startLatitude.toDouble(),
                startLongitude.toDouble()
            ), startZoom.toFloat()
        )
        map.moveCamera(default)
        ViagemPontos = resources.getStringArray(stringArrayIds[z])
        val z2 = ViagemPontos.size
        point = arrayOfNulls(z2)
        viagemLinhas = PolylineOptions()
        viagemLinhas.color(Color.parseColor("#ff57ce73"))
        // Points are added in array order, so the line joins them in the order they are listed in
        // the resource.
        for (i in 0 until z2) {
            val dadosPonto = ViagemPontos[i].split(";").toTypedArray()
            val locationLatitude = dadosPonto[4].toFloat()
            val locationLongitude = dadosPonto[3].toFloat()
            viagemLinhas.add(LatLng(locationLatitude.toDouble(), locationLongitude.toDouble()))
            // Snippet holds: message;book;chapter;verse
            point[i] = map.addMarker(
                MarkerOptions().position(
                    LatLng(
                        locationLatitude.toDouble(),
                        locationLongitude.toDouble()
                    )
                ).title(dadosPonto[5]).snippet(dadosPonto[6] + ";" + dadosPonto[0] + ";" + dadosPonto[1] + ";" + dadosPonto[2])
                    .icon(
                        BitmapDescriptorFactory.fromResource(drawableIds[i])
                    )
            )
            // Set a listener for marker click.
            map.setOnMarkerClickListener(this@MapaActivity)
        }
        // Added after the loop, once the line holds every point.
        map.addPolyline(viagemLinhas)
    }

    /**
     * Finds the tapped marker by comparing it with each entry of point. Returning true suppresses
     * the map's default marker handling.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        val viagemLength = point.size
        for (i in 0 until viagemLength) {
            if (marker == point[i]) {
                val dadosPonto = ViagemPontos[i].split(";").toTypedArray()
                val builder6: AlertDialog.Builder = AlertDialog.Builder(this@MapaActivity)
                builder6.setTitle(point[i]?.title)
                // Splitting the snippet gives [message, book, chapter, verse], which is the layout
                // built in drawMap.
                dados = point[i]?.snippet?.split(";")
                        ?.toTypedArray()
                builder6.setMessage(dados?.get(0))
                // The dialog closes only through one of its buttons.
                builder6.setCancelable(false)
                // The positive button carries the cd_cancel label and only closes the dialog,
                // while the negative button, labelled sim, opens the passage.
                builder6.setPositiveButton(
                    getString(R.string.cd_cancel),
                    DialogInterface.OnClickListener { di, which ->
                        cancelDialog(
                            di,
                            which
                        )
                    })
                builder6.setNegativeButton(getString(R.string.sim), DialogInterface.OnClickListener { di, which ->
                    saveSelectionAndOpen(this@MapaActivity, di, which)
                })
                builder6.show()
            }
        }
        return true
    }

    companion object {
        private fun cancelDialog(di: DialogInterface, i: Int) {
            di.cancel()
        }

        /**
         * Saves chapter, verse and book from dados, falling back to "1" for chapter and verse when
         * dados is null. toInt throws if the snippet field is not numeric.
         */
        private fun saveSelectionAndOpen(that: MapaActivity, di: DialogInterface, i: Int) {
            val prefs = that.getSharedPreferences(that.prefsName, Context.MODE_PRIVATE)
            // Global storage
            val storage: SharedPreferences.Editor = prefs.edit()
            storage.putInt("cap", (that.dados?.get(2) ?: "1").toInt())
            storage.putInt("ver", (that.dados?.get(3) ?: "1").toInt())
            storage.putString("livro", that.dados?.get(1))
            // apply writes in the background, but the values are visible at once to readers of the
            // same preferences in this process.
            storage.apply()
            // The stored "escolheumenu" choice, defaulting to 1, picks the drawer main screen; any
            // other value picks YourAppMainActivity. This activity is not finished here.
            val menu_id = prefs.getInt("escolheumenu", 1)
            val optionsIntent = Intent(that, YourAppMainActivity::class.java)
            if (menu_id == 1) {
                that.startActivity(Intent(that, YourAppMainActivityDrawer::class.java))
            } else {
                that.startActivity(optionsIntent)
            }
        }
    }
}
