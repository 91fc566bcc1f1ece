/*
 * Shows a list of lessons in a RecyclerView through CaminhoAdapter and opens a question screen, or
 * a certificate screen, when an entry is tapped. onCreate reads the "Options" preferences, applies
 * the theme, sets up the grid and calls fetchAulas, which chooses its source from tipo. For
 * "Professor" it builds 14 fixed entries from resource arrays. For any other tipo it listens to
 * gep/tarefas/<uid> in Firebase and rebuilds the list on every change, adding a certificate entry
 * after lesson 14. onDestroy detaches that listener, and the options menu lets an "Aluno" leave
 * the course.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import adapters.CaminhoAdapter
import android.annotation.SuppressLint
import android.app.backup.BackupManager
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.GepModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ProModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import app.binding.StatusListBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.adapters2.ThemeUtils

class SalAulasActivity : AppCompatActivity() {
    private var compraNoAds: Boolean? = null
    /**
     * Theme mode read from "modo". It is 0 when unset, and it also decides whether the toolbar
     * icons are tinted white.
     */
    private var mode = 0
    private var versaoBiblia: String? = null
    private var prefs: SharedPreferences? = null
    private var backupManager: BackupManager? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private lateinit var binding: StatusListBinding
    /**
     * Set only from the launching intent. "Professor" selects the local list, and any other value,
     * including null, selects the Firebase list.
     */
    var tipo: String? = null
        private set
    /**
     * Backing list passed to each adapter created here. The Firebase path clears and refills it on
     * every update.
     */
    val aulas = ArrayList<ProModel>()
    /**
     * The reference and listener are kept together so onDestroy can detach exactly the listener
     * added in fetchAulas.
     */
    private var tarefasRef: DatabaseReference? = null
    private var tarefasListener: ValueEventListener? = null

    @SuppressLint("CommitPrefEdits")
    override fun onCreate(savedInstanceState: Bundle?) {
        backupManager = BackupManager(this)
        //region Settings
        prefs = getSharedPreferences("Options", MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        compraNoAds = prefs?.getBoolean("compra_noads", false)
        // prefs was just assigned from getSharedPreferences, so the !! only covers the nullable
        // field type.
        mode = prefs?.getInt("modo", 0)!!
        versaoBiblia = prefs?.getString("versaob", getString(R.string.versao_default))
        // setTheme must run before super.onCreate and inflation, or the views keep the manifest
        // theme. Mode 0 leaves that theme as it is.
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }
        super.onCreate(savedInstanceState)
        binding = StatusListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        //endregion

        binding.compatLayout.visibility = LinearLayout.GONE
        val extras = intent.extras
        if (extras != null) {
            // The default "Professor" applies only when extras exist but lack the key. With no
            // extras at all, tipo stays null and the Firebase path is taken.
            tipo = extras.getString("tipo", "Professor")
        }
        binding.recyclerView.setHasFixedSize(true)
        // GridLayoutManager extends LinearLayoutManager, so one declared type covers both.
        // Landscape gives 2 columns and portrait gives 1.
        val mLayoutManager: LinearLayoutManager =
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                GridLayoutManager(this, 2)
            } else {
                GridLayoutManager(this, 1)
            }
        mLayoutManager.orientation = RecyclerView.VERTICAL
        binding.recyclerView.layoutManager = mLayoutManager
        // Stays visible until an adapter is set or the Firebase read is cancelled.
        binding.progressBar.visibility = View.VISIBLE
        fetchAulas()
    }


    private fun fetchAulas() {
        setTitle(getString(R.string.sal))
        // All three arrays are indexed by adapter position, so position 0 maps to lesson 1.
        // aulas_perguntas is used on the Professor path and aulas_pers on the other path.
        val aulas_nome = resources.getStringArray(R.array.aulas_nomes)
        val aulas_pers = resources.getIntArray(R.array.aulas_pers)
        val aulas_perguntas = resources.getIntArray(R.array.aulas_perguntas)
        val mURL: String = ThemeUtils.getBaseUrl()
        if (tipo == "Professor") {
            lifecycleScope.launch {
                // The list is filled off the main thread, and the adapter is created only
                // afterwards on Main, so the adapter never sees a half-built list.
                withContext(Dispatchers.IO) {
                    // Builds lessons 1 to 14. For example, i = 3 gives id "aula03" and image
                    // "$mURL/gep/aulas/3.jpg", and aulas_nome needs at least 14 entries.
                    for (i in 1..14) {
                        val AULA: String = getString(R.string.aula) + " " + i
                        val BLOG: String = getString(R.string.app_details1)
                        val AULA_NOME: String = aulas_nome[i - 1]
                        var imagem: String?
                        var aulaID: String?
                        aulaID = String.format("aula%02d", i)
                        imagem = "$mURL/gep/aulas/$i.jpg"
                        val capas = ProModel(AULA, BLOG, AULA_NOME, aulaID, imagem, false)
                        aulas.add(capas)
                    }
                }
                withContext(Dispatchers.Main) {
                    binding.recyclerView.adapter = CaminhoAdapter(
                        aulas, this@SalAulasActivity
                    ) { itemDto, position: Int ->
                        Log.e("MyActivity", "Clicked on item  ${itemDto.tituloLabel} at position $position")
                        // Create a new Intent to pass the item's name to the next activity
                        val intent = Intent(
                            this@SalAulasActivity,
                            SalPerguntasActivity::class.java
                        )
                        // The title is built from the position. Position 0 gives "1. " followed by
                        // the first name in aulas_nome.
                        intent.putExtra(
                            "EXTRA_SAL_TITLE",
                            "${position + 1}. ${aulas_nome[position]}"
                        )
                        intent.putExtra("EXTRA_SAL_ITEM", itemDto.videoID)
                        intent.putExtra("EXTRA_SAL_URL", itemDto.capaImageURL)
                        intent.putExtra("EXTRA_SAL_PER", aulas_perguntas[position])
                        intent.putExtra("EXTRA_SAL_TIPO", tipo)
                        startActivity(intent)
                    }
                    binding.progressBar.visibility = View.GONE
                }
            }
        } else {
            setTitle(getString(R.string.gep))
            // The node is keyed by the signed-in user's uid. With no user, the nullable uid is
            // turned into the string "null" by toString.
            tarefasRef = FirebaseDatabase.getInstance("https://app-database.example/")
                .getReference("")
                .child("gep")
                .child("tarefas")
                .child(FirebaseAuth.getInstance().currentUser?.uid.toString())
            // A value listener fires once with the current data and again on every change, so the
            // list and adapter are rebuilt each time.
            tarefasListener = tarefasRef?.addValueEventListener(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // Clearing first keeps a repeat callback from appending duplicate entries.
                        aulas.clear()
                        var aulaI = 1
                        // Children are numbered by arrival order, not by their keys, so the nth
                        // child becomes lesson n. This requires as many names in aulas_nome as
                        // there are children.
                        for (postSnapshot in dataSnapshot.children) {
                            val lm = postSnapshot.getValue(
                                GepModel::class.java
                            )
                            val AULA: String = getString(R.string.aula) + " " + aulaI
                            val BLOG: String = getString(R.string.brevebio)
                            val AULA_NOME: String = aulas_nome[aulaI - 1]
                            var imagem: String?
                            var aulaID: String?
                            aulaID = String.format("aula%02d", aulaI)
                            imagem = "$mURL/gep/aulas/$aulaI.jpg"
                            val capas = ProModel(AULA, BLOG, AULA_NOME, aulaID, imagem,
                                false, lm?.ativo!!)
                            aulas.add(capas)
                            val kkk = String.format("aula%02d", aulaI)
                            // The certificate entry follows the last lesson
                            if (kkk.contentEquals("aula14")) {
                                val u = lm.certificado ?: false
                                val BLOGC: String = getString(R.string.CERTIFICADO)
                                val BLOGC1: String = getString(R.string.brevebio)
                                val BLOGC2: String = getString(R.string.CERTIFICADO_SL)
                                val imagemC = "$mURL/gep/aulas/15.jpg"
                                val capasC = ProModel(BLOGC, BLOGC1, BLOGC2, "certificado", imagemC, false, u)
                                aulas.add(capasC)
                            }
                            aulaI++
                        }
                        System.out.print("Entrei no certificado 1")
                        // A new adapter is created on every data change instead of notifying the
                        // existing one.
                        binding.recyclerView.adapter = CaminhoAdapter(
                            aulas, this@SalAulasActivity
                        ) { itemDto, position: Int ->
                            if (itemDto.viewAtivo) {
                                // Create a new Intent to pass the item's name to the next activity
                                if (position == 14) {
                                    //CERTIFICADO
                                    val intent = Intent(
                                        this@SalAulasActivity,
                                        CertificadoSal::class.java
                                    )
                                    // CertificadoSal receives the boolean extra "tipo" as true.
                                    intent.putExtra("tipo", true)
                                    startActivity(intent)
                                } else {
                                    val intent = Intent(
                                        this@SalAulasActivity,
                                        SalPerguntasActivity::class.java
                                    )
                                    intent.putExtra(
                                        "EXTRA_SAL_TITLE",
                                        "${position + 1}. ${aulas_nome[position]}"
                                    )
                                    intent.putExtra("EXTRA_SAL_ITEM", itemDto.videoID)
                                    intent.putExtra("EXTRA_SAL_URL", itemDto.capaImageURL)
                                    // This path sends aulas_pers, while the Professor path sends
                                    // aulas_perguntas under the same key.
                                    intent.putExtra("EXTRA_SAL_PER", aulas_pers[position])
                                    intent.putExtra("EXTRA_SAL_TIPO", tipo)
                                    startActivity(intent)
                                }
                            }
                        }
                        binding.progressBar.visibility = View.GONE
                    }

                    // The list keeps whatever was last built. Only the spinner is hidden.
                    override fun onCancelled(databaseError: DatabaseError) {
                        binding.progressBar.visibility = View.GONE
                    }
                })
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        // Removing the listener stops later callbacks from touching binding and starting
        // activities after this screen is gone.
        tarefasListener?.let { tarefasRef?.removeEventListener(it) }
        tarefasListener = null
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.status_detail, menu)
        // mutate gives each icon its own state, so the white filter does not spread to other users
        // of the same drawable.
        val white = ThemeUtils.usesWhiteToolbarIcons(mode)
        if (white) {
            for (i in 0 until menu.size()) {
                val drawable = menu.getItem(i).icon
                if (drawable != null) {
                    drawable.mutate()
                    drawable.setColorFilter(
                        ContextCompat.getColor(this, R.color.white),
                        PorterDuff.Mode.SRC_ATOP
                    )
                }
            }
        }
        // Leaving the course is offered only to "Aluno".
        if (tipo != "Aluno") {
            menu.findItem(R.id.cancelar).isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.cancelar) {
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.CANCELAR))
                .setMessage(getString(R.string.SAL_S))
                .setPositiveButton(
                    getString(R.string.sim)
                ) { dialog: DialogInterface, whichButton: Int ->
                    prefsEditor?.putBoolean("sal_aluno", false)
                    // apply writes the cleared sal_aluno flag asynchronously, and dataChanged asks
                    // Android backup to schedule a backup of the changed settings.
                    prefsEditor?.apply()
                    backupManager?.dataChanged()
                    // This local mode hides the theme field. "escolheumenu" defaults to 1, which
                    // opens the drawer home screen, and any other value opens YourAppMainActivity.
                    val mode = prefs?.getInt("escolheumenu", 1) ?: 1
                    val upIntent = if (mode == 1) {
                        Intent(this.applicationContext, YourAppMainActivityDrawer::class.java)
                    } else {
                        Intent(this.applicationContext, YourAppMainActivity::class.java)
                    }
                    // The handler starts the home screen but does not finish this activity.
                    upIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(upIntent)
                }
                .setNegativeButton(
                    getString(android.R.string.cancel)
                ) { dialog: DialogInterface, whichButton: Int -> }.show()
            // Returning true marks the cancel item as handled. Other items go to the default
            // handling.
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
