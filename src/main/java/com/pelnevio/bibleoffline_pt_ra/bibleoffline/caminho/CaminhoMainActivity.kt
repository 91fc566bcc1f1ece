/*
 * Shows the lessons as a list of cards built from a string array, unlocks them from the signed-in
 * user's task records in Firebase Realtime Database, and opens the right screen when an unlocked
 * card is tapped. onCreate reads the saved theme mode, sets up the grid and starts the mentor
 * header listener, which stays attached until onDestroy. onResume calls populateList, which
 * rebuilds the cards and attaches a fresh listener on the task records; onPause removes that
 * listener. The items list is shared: populateList fills it by index, the task listener flips
 * viewAtivo on the same indices, and the adapter reads it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho

import adapters.CaminhoAdapter
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import app.binding.StatusListBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.GepModel
import com.pelnevio.bibleoffline_pt_ra.android.models.ProModel
import com.pelnevio.bibleoffline_pt_ra.android.models.UserCP
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import app.adapters2.CircleTransform
import app.adapters2.ThemeUtils

class CaminhoMainActivity : AppCompatActivity() {
    private lateinit var binding:StatusListBinding
    private lateinit var prefs: SharedPreferences
    private var prefsEditor: SharedPreferences.Editor? = null
    private lateinit var backupManager: BackupManager

    /**
     * Theme mode from the "modo" preference; any value of 1 or more selects a theme through
     * ThemeUtils before the views are created.
     */
    private var mode = 0
    private  var noAdsPurchased: Boolean? = null
    private var bibleVersion: String? = null
    private  var userType:String? = null

    /**
     * Position in this list equals the index in the manuais array and the position of the matching
     * child in the task snapshot.
     */
    val items = ArrayList<ProModel>()
    var adapter: CaminhoAdapter? = null
    private var tarefasRef: DatabaseReference? = null
    private var tarefasListener: ValueEventListener? = null
    private var mentorRef: DatabaseReference? = null
    private var mentorListener: ValueEventListener? = null

    private fun populateList() {
        this.title = getString(R.string.cpaim)
        val array = resources.getStringArray(R.array.manuais)
        val per = resources.getIntArray(R.array.percentuais)
        val url = ThemeUtils.getBaseUrl()
        this.title = getString(R.string.cpaim)
        items.clear()
        kotlin.run {
            // Only the entry at index 0 is built with visible true; every later entry gets false.
            var visible = true
            array.forEachIndexed { order, s ->
                if (order > 0) {
                    visible = false
                }
                // For index 3 the entry gets "aula03", later read back as videoID, and an image
                // URL ending in /caminhoperfeito/3.jpg, later read back as capaImageURL.
                items.add(
                    ProModel(
                        getString(R.string.ca_price)+" "+order,
                        "",
                        s,
                        String.format("aula%02d", order),
                        url + "/caminhoperfeito/${order}"+".jpg",
                        false,
                        visible
                    )
                )
            }
        }
        // The callback receives the tapped item and its position; taps on items whose viewAtivo is
        // false do nothing.
        adapter = CaminhoAdapter(items, this) { it, i ->
            if (it.viewAtivo) {
                if (i==0){
                    val intent = Intent(this, CaminhoIntroducaoActivity::class.java)
                    startActivity(intent)
                } else if (i==15 ) {
                    val intent = Intent(this, CaminhoCertificadoActivity::class.java)
                    intent.putExtra("tipo", true)
                    startActivity(intent)
                } else {
                    val intent = Intent(this, CaminhoPerguntasActivity::class.java)
                    // For position 3 the title is "3. " plus array[3], and per[3] is passed as the
                    // number of questions, so percentuais needs an entry for every tappable
                    // position.
                    intent.putExtra("EXTRA_SAL_TITLE", "$i. ${array[i]}")
                    intent.putExtra("EXTRA_SAL_ITEM", it.videoID)
                    intent.putExtra("EXTRA_SAL_URL", it.capaImageURL)
                    intent.putExtra("EXTRA_SAL_PER", per[i])
                    // "Aluno" makes CaminhoPerguntasActivity build the instrucao, item and
                    // conclusao tabs instead of the Professor set.
                    intent.putExtra("EXTRA_SAL_TIPO", "Aluno")
                    startActivity(intent)
                }
            }
        }
        binding.recyclerView.adapter = adapter

        // The spinner stays visible until the first snapshot arrives or the read is cancelled.
        binding.progressBar.visibility = View.VISIBLE
        val mDatabase = FirebaseDatabase.getInstance("https://app-database.example/").getReference("")
        val user = FirebaseAuth.getInstance().currentUser
        // Reads cp/tarefas/<uid>; with no signed-in user the null uid turns into the text "null"
        // in the path.
        tarefasRef = mDatabase.child("cp").child("tarefas").child(
            user?.uid.toString()
        )
        // Stored so onPause can detach it; since populateList runs on every resume, each resume
        // attaches a new listener.
        tarefasListener = tarefasRef!!.addValueEventListener(
            object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    binding.progressBar.visibility = View.GONE

                }

                // Children are matched to items by position: the first item is always unlocked
                // whatever its data holds, and each later one takes ativo, with a missing or
                // unreadable record counting as false. Items with no matching child keep the value
                // they got when the list was built.
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    var i = 0
                    dataSnapshot.children.forEach {
                        val tarefas = it.getValue(GepModel::class.java)
                        if (i == 0) {
                            items[i].viewAtivo = true
                        } else {
                            items[i].viewAtivo = tarefas?.ativo ?: false
                        }
                        print(items[i].viewAtivo.toString())
                        i++
                    }
                    print("Entrei no certificado 1")
                    adapter?.notifyDataSetChanged()
                    binding.progressBar.visibility = View.GONE

                }

            })

    }


    private fun loadMentor() {
        // Hidden before any mentor data arrives.
        binding.compatLayout.visibility=View.GONE
        Log.v("CP", "Alex 1")
        val mDatabase = FirebaseDatabase.getInstance("https://app-database.example/").getReference("")
        val user = FirebaseAuth.getInstance().currentUser
        // Without a signed-in user no listener is attached and the header keeps its layout
        // defaults.
        if (user != null) {
            mentorRef = mDatabase.child("cp").child("users").child(
                user.uid
            )
            mentorListener = mentorRef!!.addValueEventListener(object: ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {

                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    val data = dataSnapshot.getValue(UserCP::class.java)

                    // A null snapshot also passes this check because null differs from "", so the
                    // header then shows "-" and the default logo.
                    if (data?.mentores != "") {
                        binding.subtitleText.text = data?.nomementor ?: "-"
                        val coverURL =
                            if (data?.imgurlmentor?.length ?: 0 > 0) data?.imgurlmentor.toString() else "https://media.example/logo-top-100x100.png"
                        try {
                            Picasso.get().load(
                                coverURL
                            ).transform(CircleTransform()).into(
                                binding.imageView,
                                object : Callback {
                                    override fun onSuccess() {
                                        Log.v("CP", "Carreguei a imagem ")
                                    }

                                    // When the download fails, the bundled about_logo vector is
                                    // shown instead.
                                    override fun onError(ee: Exception) {
                                        Log.v("CP", "Deu pau na imagem")
                                        val avatar = VectorDrawableCompat.create(resources, R.drawable.about_logo, theme)
                                        binding.imageView.setImageDrawable(avatar)
                                    }

                                })

                        } catch ( e:Exception ){
                            Log.v("Caminho",e.toString())
                        }
                    }
                }

            })
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Preferences are read before super.onCreate because setTheme only takes effect when it is
        // called before the views are inflated.
        backupManager = BackupManager(this)
        prefs = getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        noAdsPurchased = prefs?.getBoolean("compra_noads", false)
        mode = prefs?.getInt("modo", 0)!!
        bibleVersion = prefs?.getString("versaob",getString(R.string.vermelho))
        if (mode >= 1) {
            setTheme(ThemeUtils.getThemeForMode(mode, true))
        }
        super.onCreate(savedInstanceState)
        binding = StatusListBinding.inflate(
            layoutInflater
        )
        setContentView(binding.rootView)
        var extras = intent.extras
        if (extras!= null) {
            userType = extras.getString("tipo", "Professor")
        }
        userType = "Aluno"
        binding.recyclerView.setHasFixedSize(true)
        // One column in portrait and two in landscape, both scrolling vertically.
        var layoutManager: LinearLayoutManager = GridLayoutManager(this, 1)
        val columns = resources.configuration.orientation

        if (columns == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager = GridLayoutManager(this, 2)
        }
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        binding.recyclerView.layoutManager = layoutManager
        binding.progressBar.visibility = View.VISIBLE
        // Only the mentor header is loaded here; the lesson list is built in onResume.
        loadMentor()

    }

    override fun onDestroy() {
        super.onDestroy()
        // The mentor listener lives for the whole activity, unlike the task listener, which is
        // detached in onPause.
        mentorListener?.let { mentorRef?.removeEventListener(it) }

    }

    override fun onPause() {
        super.onPause()
        tarefasListener?.let { tarefasRef?.removeEventListener(it) }
    }

    override fun onResume() {
        super.onResume()
        populateList()
    }

}
