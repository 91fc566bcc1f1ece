/*
 * Shows one student's lesson progress, using the student key and name that SalListaAlunosActivity
 * passes as extras. loadLessons reads the student's task node once and builds one ProModel per
 * child. After the child keyed "aula14" it adds a certificate entry. Tapping an entry opens either
 * the answers screen or the certificate screen, depending on its position. The delete menu action
 * asks for confirmation, then marks the student as cancelled in the teacher's list, removes the
 * student's "referred_by" link and returns to the list.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import app.pro.ProAdapter
import android.app.backup.BackupManager
import android.content.Context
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
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.StatusListBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.GepModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ProModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import app.adapters2.ThemeUtils

class SalListaAlunosAulasActivity: AppCompatActivity() {



    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var mode: Int = 0
    private var noAds: Boolean? = null
    private var bibleVersion: String? = null
    private var user: FirebaseUser? = null
    private lateinit var binding: StatusListBinding
    /**
     * Only ever appended to; the adapter is built from this same list.
     */
    val lessons = ArrayList<ProModel>()
    /**
     * Both stay empty strings when the activity starts without extras. In that case the database
     * path and the dialog text use an empty key and name.
     */
    var studentKey: String = ""
        private set
    var studentName: String = ""
        private set

    override fun onCreate(inst: Bundle?) {
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAds = prefs?.getBoolean("compra_noads", false)
        mode = prefs!!.getInt("modo", 0)
        bibleVersion = prefs?.getString("versaob", getString(R.string.APP_VERSION))

        if (mode >= 1) {
            val themeId = ThemeUtils.getThemeForMode(mode, true)
            setTheme(themeId)
        }

        super.onCreate(inst)

        binding = StatusListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val b = intent.extras
        if (b != null) {
            studentKey = b.getString("userkey", "")
            studentName = b.getString("nomealuno", "")
        }

        binding.recyclerView.setHasFixedSize(true)

        val mLayoutManager: LinearLayoutManager
        val orientation = resources.configuration.orientation
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLayoutManager = GridLayoutManager(this, 2)
        } else {
            mLayoutManager = GridLayoutManager(this, 1)
        }
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)

        binding.recyclerView.layoutManager = mLayoutManager

        binding.progressBar.visibility = View.VISIBLE

        loadLessons()

    }

    /**
     * Menu icons are tinted only when ThemeUtils reports white toolbar icons for the current mode.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_delete, menu)
        val themeLight = ThemeUtils.usesWhiteToolbarIcons(mode)

        if (themeLight) {
            val size = menu.size()
            for (i in 0 until size) {
                val menuItem = menu.getItem(i)
                val drawable = menuItem.icon
                if (drawable != null) {
                    // mutate gives this menu item its own drawable state, so the color filter does
                    // not change other places that share the same icon resource.
                    drawable.mutate()
                    drawable.setColorFilter(ContextCompat.getColor(this, R.color.themeGreyPrimary_light2), PorterDuff.Mode.SRC_ATOP)
                }
            }
        }
        return true
    }
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Returning true consumes the delete action; other items fall through to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_delete) {
            val message = String.format(getString(R.string.confirm_student_del_message), studentName)
            AlertDialog.Builder(this)
                .setTitle(getString(R.string.confirm_student_del_title))
                .setMessage(message)
                .setPositiveButton(getString(R.string.confirm_student_del_btn)) { dialog, which -> onDeleteConfirmed(dialog, which) }
                .setNegativeButton(getString(android.R.string.cancel)) { dialog, which -> onDeleteCancelled(dialog, which) }
                .show()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Reads the node once with addListenerForSingleValueEvent, so changes made later are not shown
     * until the activity is opened again. The signed-in user is saved in the user field, which
     * onDeleteConfirmed later needs for the teacher's uid.
     */
    fun loadLessons() {

        val botDB = FirebaseDatabase.getInstance("https://app-database.example/").reference
        user = FirebaseAuth.getInstance().currentUser
        val baseUrl = ThemeUtils.getBaseUrl()
        if (user != null) {
            // Titles are taken from this array by child position, not by child key.
            val headerGEP = resources.getStringArray(R.array.array_gep_headers)
            botDB.child("gep").child("tarefas").child(studentKey).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    binding.progressBar.visibility = View.GONE
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    var i = 0
                    Log.v("Entrei", "3")
                    for (postSnapshot in dataSnapshot.children) {
                        lateinit var model1 : ProModel

                        val user = postSnapshot.getValue(GepModel::class.java)
                        val key = postSnapshot.key
                        // The prefix ++i means the title uses the old index and the image URL uses
                        // the new one. For example, the first child gets headerGEP[0] and baseUrl
                        // + "/gep/aulas/1.jpg", and the second gets headerGEP[1] and ".../2.jpg".
                        model1 = ProModel(key, studentKey, headerGEP[i], postSnapshot.key, baseUrl + "/gep/aulas/" + (++i) +".jpg", user!!.ativo)
                        lessons.add(model1)
                        // The certificate entry follows the last lesson
                        if(postSnapshot.key!!.contentEquals("aula14")){
                            val certificado = user.certificado
                            if (certificado != null) {
                                // The certificate entry uses the fixed key "aula15" and image 15.
                                // It is active exactly when the "certificado" flag is true; a
                                // missing flag gives false, as in the else branch.
                                model1 = ProModel("aula15", studentKey, getString(R.string.tab_gep_valuenomecertificado), "aula15", baseUrl + "/gep/aulas/15" +".jpg", certificado!!)
                                lessons.add(model1)
                            }else{
                                model1 = ProModel("aula15", studentKey, getString(R.string.tab_gep_valuenomecertificado), "aula15", baseUrl + "/gep/aulas/15" +".jpg", false)
                                lessons.add(model1)
                            }
                        }
                    }

                    val adapter = ProAdapter(lessons, this@SalListaAlunosAulasActivity) { item, index ->
                        Log.e("MyActivity", "Clicked on item  " + item.videoID + " at position " + index)
                        // Positions 0 to 13 open the answers screen for that entry, and position
                        // 14 or later opens the certificate screen. This routing assumes the child
                        // keyed "aula14" is the fourteenth child, so that the certificate entry
                        // lands at position 14.
                        if(index < 14) {
                            val intent = Intent(this@SalListaAlunosAulasActivity, SalRepostasAlunosActivity::class.java)
                            intent.putExtra("userkey", item.commentLabel)
                            intent.putExtra("aulakey", item.videoID)
                            startActivity(intent)
                        } else {
                            val intent = Intent(this@SalListaAlunosAulasActivity, CertificadoSal::class.java)
                            intent.putExtra("tipo", false)
                            intent.putExtra("nomeAluno", studentName)
                            intent.putExtra("userkey", item.commentLabel)
                            startActivity(intent)
                        }

                    }

                    // set the   adapter
                    binding.recyclerView.adapter = adapter
                    binding.progressBar.visibility = View.GONE
                }
            })
        }
    }

    /**
     * Neither write is awaited, and the screen closes right away. The student is not removed from
     * the list; the "cancelado" flag is set to true, and SalListaAlunosActivity's listener then
     * filters the student out. If no user was loaded, nothing is written, but the screen still
     * closes.
     */
    private fun onDeleteConfirmed(dialog: DialogInterface, which: Int) {
        val botDB = FirebaseDatabase.getInstance("https://app-database.example/").reference
        user?.uid?.let {
            val uid = it
            //Update item
            botDB.child("gep").child("users").child(uid).child("listaalunos").child(studentKey)
                .child("cancelado").setValue(true)
            botDB.child("gep").child("users").child(studentKey)
                .child("referred_by").removeValue()
        }
        onBackPressed()

    }

    /**
     * Nothing to do; the dialog dismisses itself when its button is pressed.
     */
    private fun onDeleteCancelled(dialog: DialogInterface, which: Int) {}

}
