/*
 * Shows a menu of class-related actions and lets a signed-in user share an invitation link to it.
 * onCreate applies the saved theme, fills a one-column list from three parallel string and icon
 * arrays, and maps each tapped position to another screen or a web page. The invite controls call
 * createInviteLink, which builds a short Firebase dynamic link and hands it to shareInvite through
 * the deepLink field. The options menu adds a confirmed exit that clears the stored professor keys
 * from the "Options" preferences and returns to one of two home screens.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import app.pro.SalAdapter
import android.app.backup.BackupManager
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.SalMainModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.firebase.auth.FirebaseAuth
import app.binding.ButtonRecyclerBinding
import app.adapters2.ThemeUtils
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

class SalMainActivity : AppCompatActivity() {

    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    /**
     * Theme mode read from preferences; 0 keeps the default theme, and it also decides the toolbar
     * icon tint in onCreateOptionsMenu.
     */
    private var modo = 0
    private var compraNoAds: Boolean? = null
    private var versaoBiblia: String? = null

    /**
     * Filled only by the success listener in createInviteLink and read by shareInvite, so
     * shareInvite expects createInviteLink to have run first.
     */
    private var deepLink: Uri? = null
    /**
     * Stays null when the activity starts without extras; only the value "Aluno" hides the invite
     * controls.
     */
    private var tipo: String? = null

    private lateinit var binding: ButtonRecyclerBinding
    private val models = ArrayList<SalMainModel>()

    /**
     * Does nothing when no user is signed in, because the let block only runs for a non-null user.
     * The user's uid goes into the link's "invitedby" query parameter, so each user gets a
     * distinct link. Building the short link is asynchronous, and only the success listener sets
     * deepLink and calls shareInvite.
     */
    fun createInviteLink() {
        val user = FirebaseAuth.getInstance().currentUser
        user?.let {
            val uid = it.uid
            val url = "https://invite.example/?invitedby=$uid"
            val packageN = "com.example.app"
            val dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(url))
                .setDomainUriPrefix("https://links.example")
                .setAndroidParameters(DynamicLink.AndroidParameters.Builder(packageN).setMinimumVersion(752).build())
                .setIosParameters(DynamicLink.IosParameters.Builder("com.example.app.ios").setAppStoreId("APP_STORE_ID").setMinimumVersion("6.5.5").build())
                .buildShortDynamicLink()
            dynamicLink.addOnSuccessListener { task ->
                deepLink = task.shortLink
                shareInvite()
            }
        }
    }

    /**
     * Formats the subject from the user's display name, which may be null. The plain-text and HTML
     * bodies carry the same link text. The send intent is wrapped in a chooser so the user picks
     * the target app.
     */
    fun shareInvite() {
        val user = FirebaseAuth.getInstance().currentUser
        val emailLink = user?.displayName
        val subject = String.format(getString(R.string.reqs_email_subject_fmt), emailLink)
        val shortText = deepLink.toString()
        val invitationLink = deepLink.toString()
        val textBody = String.format(getString(R.string.reqs_body_fmt), shortText)
        val htmlBody = String.format(getString(R.string.reqs_body_html_fmt), invitationLink)
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_TEXT, textBody)
        intent.putExtra(Intent.EXTRA_HTML_TEXT, htmlBody)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.type = "text/plain"
        startActivity(Intent.createChooser(intent, getString(R.string.reqs_share_chooser)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Preferences are read and setTheme is called before super.onCreate so the chosen theme is
        // in place before any view is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        backupManager = BackupManager(this)

        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        compraNoAds = prefs?.getBoolean("compra_noads", false)
        modo = prefs?.getInt("modo", 0)!!
        versaoBiblia = prefs?.getString("versaob", getString(R.string.nvi))
        if (modo >= 1) {
            setTheme(ThemeUtils.getThemeForMode(modo, true))
        }

        super.onCreate(savedInstanceState)

        binding = ButtonRecyclerBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        val extras = intent.extras
        if (extras != null) {
            tipo = extras.getString("tipo", "Professor")
        }

        binding.recyclerView.setHasFixedSize(true)
        // A grid with a single span acts as a vertical list, and the divider decoration uses the
        // same orientation.
        val layoutManager = GridLayoutManager(this, 1)
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)

        binding.recyclerView.setLayoutManager(layoutManager)
        val itemDecoration = DividerItemDecoration(this, layoutManager.getOrientation())
        binding.recyclerView.addItemDecoration(itemDecoration)

        val values = resources.getStringArray(R.array.sal_menu)
        val values1 = resources.getStringArray(R.array.sal_menu_desc)
        val ta = resources.obtainTypedArray(R.array.sal_icons)
        // The loop runs over the length of sal_menu, so sal_menu_desc and sal_icons need at least
        // as many entries; a missing icon entry gives -1 from getResourceId. For example, five
        // titles build five models, with positions 0 to 4.
        for (i in values.indices) {
            val model = SalMainModel(ta.getResourceId(i, -1), values[i], values1[i])
            models.add(model)
        }
        // Recycling the TypedArray after the loop releases it; it must not be read after this
        // call.
        ta.recycle()

        // Positions follow the order of the sal_menu array. Positions 0 and 1 open the same
        // activity and differ only by the tipoID extra (0 or 1). Position 2 always passes tipo
        // "Professor", and position 4 opens a web page through ACTION_VIEW. Any other position
        // does nothing.
        val salAdapter = SalAdapter(models, this) { itemDto, position ->
            Log.e("MyActivity", "Clicked on item  " + itemDto.titleLabel + " at position " + position)
            if (position == 0) {
                val intent = Intent(this@SalMainActivity, SalUsarctivity::class.java)
                intent.putExtra("tipoID", position)
                startActivity(intent)
            }
            if (position == 1) {
                val intent = Intent(this@SalMainActivity, SalUsarctivity::class.java)
                intent.putExtra("tipoID", position)
                startActivity(intent)
            }
            if (position == 2) {
                val intent = Intent(this@SalMainActivity, SalAulasActivity::class.java)
                intent.putExtra("tipo", "Professor")
                startActivity(intent)
            }
            if (position == 3) {
                val intent = Intent(this@SalMainActivity, SalListaAlunosActivity::class.java)
                startActivity(intent)
            }
            if (position == 4) {
                val messengerIntent = Intent(Intent.ACTION_VIEW)
                messengerIntent.data = Uri.parse("https://m.me/examplepage")
                startActivity(messengerIntent)
            }
        }
        binding.recyclerView.setAdapter(salAdapter)

        binding.frameLayout.setBackgroundColor(ThemeUtils.getColorFromAttr(this, R.attr.backgroundMenuAccountColor))

        binding.frameLayout.setOnClickListener { view -> createInviteLink() }

        binding.button.setOnClickListener { view -> createInviteLink() }

        // Students get no invite button or frame; for any other tipo, including null, both stay
        // visible.
        if (tipo == "Aluno") {
            binding.frameLayout.setVisibility(View.GONE)
            binding.button.setVisibility(View.GONE)
        }

        if (compraNoAds == false) {
        }

    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.home, menu)
        // Icons are tinted only for the modes where ThemeUtils asks for white toolbar icons.
        val isLight: Boolean = ThemeUtils.usesWhiteToolbarIcons(modo)
        if (isLight) {
            val menuSize = menu.size()
            for (i in 0 until menuSize) {
                val item = menu.getItem(i)
                val drawable = item.getIcon()
                if (drawable != null) {
                    // mutate gives this menu item its own drawable state, so the color filter does
                    // not change other users of the same icon resource.
                    drawable.mutate()
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.white_a50), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
        return true
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.getItemId()) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            R.id.sairaulas -> {

                // Nothing changes until the user confirms; cancel just closes the dialog.
                AlertDialog.Builder(this)
                    .setTitle(getString(R.string.sa1_title))
                    .setMessage(getString(R.string.sa1_msg))
                    .setPositiveButton(getString(R.string.sim)) { dialog, which ->

                        prefsEditor?.remove("sal_professor")
                        prefsEditor?.remove("sal_professor_key")
                        // apply writes the removals asynchronously, and dataChanged then asks the
                        // backup system to back up the changed preferences.
                        prefsEditor?.apply()
                        backupManager?.dataChanged()

                        // A missing key counts as 1, which selects the drawer home screen; any
                        // other stored value opens YourAppMainActivity.
                        val escolheumenu = prefs?.getInt("escolheumenu", 1) ?: 1
                        var it = Intent(applicationContext, YourAppMainActivity::class.java)
                        if (escolheumenu == 1) {
                            it = Intent(applicationContext, YourAppMainActivityDrawer::class.java)
                        }
                        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(it)


                    }
                    .setNegativeButton(getString(android.R.string.cancel)) { dialog, which ->
                    }
                    .show()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    public override fun onPause() {
        super.onPause()


    }

    override fun onResume() {
        super.onResume()

    }
}
