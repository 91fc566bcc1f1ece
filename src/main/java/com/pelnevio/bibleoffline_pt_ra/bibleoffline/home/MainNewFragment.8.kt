package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.binding.PlayerControlsBinding2
import callbacks.FragmentCallbacks
import com.android.billingclient.api.BillingClient
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.UserApostolicaIOS
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.subscribe.SubApostolicaActivity
import com.google.android.gms.ads.AdView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import database.ApostolicaDatabase
import database.BibleDatabaseHelper
import handlers.ActivityResultHandler
import java.util.Date
import java.util.concurrent.ScheduledFuture
import app.adapters2.ThemeUtils

class MainNewFragment: Fragment(), FragmentCallbacks {
    private lateinit var titlivro: String
    lateinit var primaryFab: FloatingActionButton
    lateinit var secondaryFab: FloatingActionButton
    lateinit var tertiaryFab: FloatingActionButton
    var reading = false
    private var firstRun: Boolean? = null
    lateinit var readkey: String
    private var billingClient: BillingClient? = null
    lateinit var resultHandler: ActivityResultHandler
    var playing = false
    var opened = false
    private var isActive = false
    var changed = false
    var dbHelper: BibleDatabaseHelper? = null
    var apostolicaDb: ApostolicaDatabase? = null
    private var speed: Float? = null
    lateinit var livros: Array<String>
    lateinit var linearLayout: LinearLayout
    lateinit var noti: Array<String>
    lateinit var note: Array<String>
    private var recyclerComponent: RecyclerView.A_2? = null
    var bookId: String? = null
    lateinit var chapterNumbers: Array<String>
    private var adView: AdView? = null
    private var versionName: String? = null
    lateinit var notc: Array<Int>
    lateinit var radif: IntArray
    private var bookAudio: String? = null
    private var ctx: Context? = null
    private var extraText: String? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    var themeMode: Int? = null
    private var backupManager: BackupManager? = null
    var selectedPosition = 0
    private var container: ViewGroup? = null
    private var scheduledTask: ScheduledFuture<*>? = null
    lateinit var modeMenuItem: MenuItem
    private lateinit var modeMenuItem3: MenuItem
    lateinit var pDialog: ProgressBar
    var mainCursor: Cursor? = null
    var offset = 0
    var extraCursor: Cursor? = null
    private lateinit var mainView: PlayerControlsBinding2
    private var isPlaybackEnabled: Boolean? = null
    private val typefaces = arrayOf<Typeface>(Typeface.DEFAULT, Typeface.MONOSPACE, Typeface.SANS_SERIF, Typeface.SERIF)
    var version = "acf"
    private var chapter = 1
    private var lastState: Boolean? = null

    private val onVersionClick = View.OnClickListener { v ->

        val manager = mainView
        val compra = prefs!!.getBoolean("compra_apostolica", false) || prefs!!.getBoolean("compra_apostolica_ios", false)
        if (v.id ==  R.id.vbutton) {
            if (version.contains("apostolica") && !compra){

                val menuDrawer = manager.menuDrawer

                val dialogView = LayoutInflater.from(menuDrawer.context).inflate(
                    R.layout.dialog_apostolica_validate, menuDrawer, false
                )

                MaterialAlertDialogBuilder(this.context!!,  R.style.AlertDialogDarkRed)
                    .setView(dialogView)
                    .setPositiveButton("Fechar", null)
                    .show()
            } else {
                val dialogFragment = SetListDialogFragment.newInstance(
                    bookId.toString(),
                    version
                )
                dialogFragment.show(
                    (activity as AppCompatActivity).supportFragmentManager,
                    "active_translations"
                )
            }
        } else {

            if(version.contains("apostolica") && !compra){
                SubscribeClickListener().onClick(v)
            } else {
                val chapterDialogFragment = ChapterDialogFragment.newInstance(
                    chapterNumbers,
                    livros[ThemeUtils.bookIndex(bookId)],
                    chapter,
                    bookId,
                    version
                )
                chapterDialogFragment.show(
                    (activity as AppCompatActivity).supportFragmentManager, "Livros"
                )
            }
        }
    }


    private val onBookClick: View.OnClickListener = View.OnClickListener { v -> handleBookClickListener(v) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        try{
            Log.v("Marcel", "Marcel 1")
            menu.clear()

            val host = activity

            val toolbar = host?.findViewById<View>(R.id.toolbar) as Toolbar

            inflater.inflate(R.menu.menu_parallel, menu)

            val isDark = ThemeUtils.lightTema(themeMode!!)

            if (isDark) {

                for (i in 0 until menu.size()) {
                    val item = menu.getItem(i)
                    val icon: Drawable? = item.icon
                    icon?.let {
                        it.mutate()
                        it.setColorFilter(
                            resources.getColor(R.color.textColorPrimary),
                            PorterDuff.Mode.SRC_ATOP
                        )
                    }
                }

                val overflowIcon: Drawable? = toolbar.overflowIcon
                overflowIcon?.let {
                    it.setColorFilter(
                        resources.getColor(R.color.textColorPrimary),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            } else {
                val navigationIcon: Drawable? = toolbar.navigationIcon
                navigationIcon?.let {
                    it.setColorFilter(
                        resources.getColor(R.color.colorPrimaryToolbar),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }

            if (host != null) {
                backupManager = BackupManager(host)
                prefs = host.getSharedPreferences("Options", Context.MODE_PRIVATE)
                bookId = prefs!!.getString("livro", "01O")
                chapter = prefs!!.getInt("cap", 1)
                livros = ThemeUtils.langlivros(version, ctx!!)
            }

            modeMenuItem = menu.findItem(R.id.vbutton)
            val v: View = MenuItemCompat.getActionView(modeMenuItem)

            val book = v.findViewById<Button>(R.id.vbutton2)

            // Setting button title
            if(bookId != null) {
                titlivro = livros[ThemeUtils.bookIndex(bookId)]
                book.text = "$titlivro $chapter"
            }
            // Adding click listener
            book.setOnClickListener(onBookClick)

            modeMenuItem3 = menu.findItem(R.id.vbutton3)
            val v2: View = MenuItemCompat.getActionView(modeMenuItem3)

            val book2 = v2.findViewById<Button>(R.id.vbutton4)

            if(bookAudio != null) {
                book2.text = bookAudio
            } else book2.text = ThemeUtils.versionLabel(version)

            // Adding click listener
            book2.setOnClickListener(onVersionClick)

            if(isDark){

                book.setTextColor(Color.WHITE)
                book2.setTextColor(Color.WHITE)

                book.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.baseline_arrow_drop_down_white_24dp, 0
                )
                book2.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.baseline_arrow_drop_down_white_24dp, 0
                )

            } else {
                book.setTextColor(Color.BLACK)
                book2.setTextColor(Color.BLACK)
                book.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.baseline_arrow_drop_down_black_24dp, 0
                )
                book2.setCompoundDrawablesWithIntrinsicBounds(
                    0, 0, R.drawable.baseline_arrow_drop_down_black_24dp, 0
                )
            }

            isActive = false
            isPlaybackEnabled = false

            val add: MenuItem = menu.findItem(R.id.action_add_to_history)
            add.setVisible(isOutsideDrawer())

            Log.v("Marcel", "Marcel 2")
        } catch (e: Exception) {
            Log.v("Marcel", e.toString())
        }
    }


    inner class SubscribeClickListener: View.OnClickListener {
        override fun onClick(v: View) {
            v.context.startActivity(Intent(v.context, SubApostolicaActivity::class.java))
        }
    }


    private fun handleBackKey(tele: MainNewFragment, v: View?, keyCode: Int, event: KeyEvent):Boolean{
        if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            try {

                val backStackSize = tele.prefs!!.getInt("tfragment_size", 0)
                if (backStackSize>0) {
                    tele.prefsEditor!!.putInt("tfragment_size", backStackSize - 1)
                    tele.prefsEditor!!.commit()
                    val fragmentTag = tele.prefs!!.getString("tfragment_" + (backStackSize - 1), "Zero")
                    if (fragmentTag!!.contains("MainNewFragment")) {
                        var position = tele.prefs!!.getInt("backstackkey_size", 0) -2
                        if (position <= -1) {
                            position = 0
                        }
                        val backstack = tele.prefs!!.getString("backstackkey_"+position, "falhou")
                        if (!backstack!!.contains("falhou") || position < 0) {
                            // Entry format: livro;capitulo;versao
                            val list: List<String> = backstack.split(";".toRegex()).dropLastWhile { it.isEmpty() }
                            val array: Array<String> = list.toTypedArray()
                            tele.prefsEditor!!.putInt("ver", array[2].toInt()) // versao
                            tele.prefsEditor!!.putInt("cap", array[1].toInt()) // capitulo
                            tele.prefsEditor!!.putString("livro", array[0]) // livro
                            tele.prefsEditor!!.putInt("backstackkey_size", position)
                            tele.prefsEditor!!.commit()
                        }
                    }
                }
            }catch (e: Exception) {
            }
        }
        return false
    }

    private fun cancelPendingTask() {
        scheduledTask?.cancel(false)
    }

    protected fun checkSubscription(){
        Log.v("TAG_INAPP", "checkAssinatura")

        try {

            val availableIos = prefs!!.getBoolean("compra_apostolica_ios",false)


            if (!availableIos) {
                var compra_apostolica = prefs!!.getBoolean("compra_apostolica",false)
                if (compra_apostolica){
                    compra_apostolica = false
                    billingClient?.queryPurchasesAsync(
                        BillingClient.SkuType.SUBS
                    ) { billingResult, purchases ->
                        handlePurchases(compra_apostolica,  this, billingResult, purchases)
                    }
                }
            }
            else{

                val auth = FirebaseAuth.getInstance().currentUser


                if (auth != null) {
                    val database = FirebaseDatabase.getInstance().reference
                    val userDB = database.child("apostolica").child(auth.uid)

                    val postListener = object : ValueEventListener {
                        override fun onDataChange(dataSnapshot: DataSnapshot) {
                            try {
                                val dado = dataSnapshot.getValue(UserApostolicaIOS::class.java)!!

                                var isExpired = false

                                val campo = dado.tipo

                                if (campo != null){

                                    isExpired = dado.ativado

                                    if (isExpired){

                                        if (campo.contentEquals("ios")){

                                            val currentTime: Long = Date().time

                                            val deltaTime = (currentTime- dado.expirationDateMs)/86400000 //1 day

                                            if (deltaTime >= 40) {
                                                isExpired = false
                                            }
                                        }
                                        if (campo.contentEquals("campanhaAndroid")){

                                            val currentTime: Long = Date().time

                                            val deltaTime = (currentTime- dado.expirationDateMs)/86400000 //1 day

                                            if (deltaTime >= 1) {
                                                isExpired = false
                                            }


                                        }
                                    }
                                }

                                if(!isExpired){
                                    Log.v("TAG_INAPP", "Assinatura Desativada")
                                    prefsEditor!!.putBoolean("compra_apostolica", false)
                                    prefsEditor!!.putBoolean("compra_apostolica_ios", false)
                                    prefsEditor!!.putString("purchaseData", "")

                                    if (version.contentEquals("apostolica")){
                                        prefsEditor!!.putString("versaob", "acf")
                                    }

                                    val id = FirebaseAuth.getInstance().currentUser!!.uid

                                    val database = FirebaseDatabase.getInstance().reference
                                    database.child("apostolica").child(id)
                                        .child("ativado").setValue(false)

                                    prefsEditor!!.commit()
                                    backupManager!!.dataChanged()

                                    try {
                                        val mSnackbar =
                                            Snackbar.make(
                                                mainView.coordinatorLayout,
                                                getString(R.string.activate_money),
                                                Snackbar.LENGTH_LONG
                                            )
                                        mSnackbar.setAction(
                                            R.string.subscript_music,
                                            SubscribeClickListener()
                                        ).setActionTextColor(Color.WHITE)
                                            .show()
                                    } catch (_: Exception) {
                                    }
                                }

                            }  catch (_: Exception) {
                            }
                        }

                        override fun onCancelled(databaseError: DatabaseError) {

                            Log.v("TAG_INAPP", "No IOS Signature")
                        }
                    }
                    userDB.addListenerForSingleValueEvent(postListener)
                } else {
                    Log.v("TAG_INAPP", "Assinatura Desativada")
                    prefsEditor!!.putBoolean("compra_apostolica", false)
                    prefsEditor!!.putBoolean("compra_apostolica_ios", false)
                    prefsEditor!!.putString("purchaseData", "")

                    if (version.contentEquals("apostolica")){
                        prefsEditor!!.putString("versaob", "acf")
                    }

                    prefsEditor!!.commit()
                    backupManager!!.dataChanged()

                    try {
                        val mSnackbar = Snackbar.make(
                            mainView.coordinatorLayout,
                            getString(R.string.activate_money),
                            Snackbar.LENGTH_LONG
                        )
                        mSnackbar.setAction(R.string.subscript_music, SubscribeClickListener())
                            .setActionTextColor(Color.WHITE).show()
                    } catch (_: Exception) {
                    }
                }
            }
        } catch (e: Exception) {
            Log.v("TAG_INAPP", e.toString())
        }
    }

    fun toSpeedLabel(playbackSpeed: Float): String {
        return when (playbackSpeed) {
            1f -> "1.00x"
            0.75f -> "0.75x"
            0.9f -> "0.90x"
            1.25f -> "1.25x"
            1.5f -> "1.50x"
            1.75f -> "1.75x"
            2f -> "2.00x"
            else -> "1.00x"
        }
    }

}
