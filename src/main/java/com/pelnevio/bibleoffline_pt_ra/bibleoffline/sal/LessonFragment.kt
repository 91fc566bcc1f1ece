/*
 * Shows one section of a lesson as a vertical list of cards read live from a Firebase Realtime
 * Database. The arguments set in newInstance choose the lesson key, the section and the role.
 * onCreate reads display preferences and book names, and onCreateView picks the lesson path from
 * the role and device language, then starts at most one loader matching the section. Each loader
 * listens on a path under gep/<lessonPath>/<lessonKey>, flattens the snapshot into GepModel rows
 * tagged by tipo in the shared items list, and installs a new NoteAdapter over that list. The
 * listener is stored with its query so onDestroyView can remove it.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import app.pro.NoteAdapter
import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.GepModel
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import app.binding.CardListBinding
import app.adapters2.ThemeUtils
import java.util.Locale

/**
 * Create it through newInstance or with the same argument keys, because onCreate reads param1 to
 * param4 and every loader dereferences lessonKey with !!.
 */
class LessonFragment : Fragment() {
    private var lessonNumber: Int? = null
    private var lessonKey: String? = null
    private var section: String? = null
    private var userRole: String? = null
    private var listener: LessonListener? = null
    /**
     * This single row list is shared by every loader and handed to NoteAdapter by reference, so
     * each snapshot clears and refills it before a new adapter is set.
     */
    val items = ArrayList<GepModel>()
    private var bookNames: Array<String>? = null
    private var bibleVersion: String? = null
    private var preferences: SharedPreferences? = null
    private var preferencesEditor: SharedPreferences.Editor? = null
    private var mBackupManager: BackupManager? = null
    private var adsRemoved: Boolean? = null
    /**
     * Holds the value of the "modo" preference, default 0, which is copied into cor on each
     * argument script row.
     */
    private var mode: Int? = null
    /**
     * onCreateView replaces this default with the result of ThemeUtils.checkLinguaGEP before any
     * loader runs, so loaders always read the role and language specific path.
     */
    private var lessonPath = "aulas"
    /**
     * Stays "en" unless the device language code starts with pt, es or fr.
     */
    private var language = "en"
    private lateinit var binding: CardListBinding
    /** The one loader's query and listener, removed with the view. */
    private var lessonRef: Query? = null
    private var lessonListener: ValueEventListener? = null



    /**
     * Listens on .../introducao and lists the question, then a script row typed by its key and an
     * adicional row for each aurgumentos entry. Entries are not sorted, so they follow the
     * iteration order of the deserialized map. An empty adicional string still produces a row
     * here, unlike in loadQuestionsOrdered.
     */
    private fun loadIntroduction(section: String) {
        print(section)
        val mDatabase = FirebaseDatabase.getInstance("https://lessons-db.example/").getReference("")


        mDatabase.run {
            keepSynced(true)
            // The query is captured through also before the listener is attached, so onDestroyView
            // removes the listener from the same query it was added to.
            lessonListener = child("gep").child(lessonPath).child(lessonKey!!).child("introducao").also { lessonRef = it }.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    // This only hides the spinner, and the list keeps whatever the last snapshot
                    // produced.
                    binding.progressBar.visibility = View.GONE
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // The listener stays registered while the view lasts and fires again on every
                    // remote or cached change. Clearing first makes each snapshot rebuild the list
                    // instead of appending to it.
                    items.clear()


                    // A missing node gives a null model, so the safe calls below add nothing and
                    // an empty adapter is still installed.
                    val post = dataSnapshot.getValue(GepModel::class.java)
                    if (post?.pergunta != null) {
                        val gepModel = GepModel()
                        gepModel.script = post.pergunta!!["script"]
                        gepModel.tipo = "pergunta"
                        items.add(gepModel)
                    }
                    if (post?.aurgumentos != null) {
                        Log.v("inbox", post.aurgumentos.toString())

                        post.aurgumentos!!.forEach { nameKey ->

                            val postMap = nameKey.value as Map<*, *>

                            if (postMap["script"] != null) {
                                val gepModel = GepModel()
                                gepModel.script = postMap["script"] as String?
                                gepModel.tipo = nameKey.key
                                gepModel.cor = mode ?: 0
                                items.add(gepModel)
                            }

                            if (postMap["adicional"] != null) {
                                val gepModel = GepModel()
                                gepModel.script = postMap["adicional"] as String?
                                gepModel.tipo = "adicional"

                                items.add(gepModel)
                            }


                        }


                    }


                    // A new adapter is built on every snapshot instead of notifying the old one,
                    // and taps are only logged.
                    binding.recyclerView.adapter = NoteAdapter(items, activity) { item, pos ->
                        Log.e("MyActivity", "Clicked on item  " + item.tipo + " at position " + pos)

                    }

                    binding.progressBar.visibility = View.GONE


                }
            })
        }

    }


    /**
     * Builds the professor view of one question under perguntas/<section>. It adds the question,
     * then an anotacoes row, then each argument's script, verse references and any non-empty
     * adicional, and finally the answer row.
     */
    private fun loadQuestionsOrdered(section: String) {


        val mDatabase = FirebaseDatabase.getInstance("https://lessons-db.example/").getReference("")


        mDatabase.keepSynced(true)
        print("111 - $lessonPath - $lessonKey - perguntas - $section ")
        // orderByKey orders the snapshot's children, but getValue maps them into a model's maps,
        // so the code below still sorts argumentos and verses itself.
        lessonListener = mDatabase.child("gep").child(lessonPath).child(lessonKey!!).child("perguntas").child(section).orderByKey().also { lessonRef = it }.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                binding.progressBar.visibility = View.GONE
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                items.clear()
                val post = dataSnapshot.getValue(GepModel::class.java)

                if (post?.pergunta != null) {
                    val gepModel = GepModel()
                    gepModel.script = post.pergunta!!["script"]
                    gepModel.tipo = "pergunta"
                    items.add(gepModel)

                    //SETUP ANOTACOES CONTENT
                    val gepModelAnot = GepModel()
                    // This row carries no script. It holds the question key (section) and
                    // lessonKey instead of text.
                    gepModelAnot.tipo = "anotacoes"
                    gepModelAnot.perguntaAluno = section
                    gepModelAnot.aulakey = lessonKey
                    items.add(gepModelAnot)

                }

                if (post?.argumentos != null) {
                    // Entries are walked in key order
                    val answers = post.argumentos!!.toSortedMap()

                    // Keys are compared as strings. For example, "2" and "10" come out as "10"
                    // then "2", so numeric keys keep their order only while they have the same
                    // number of digits.
                    answers.forEach { nameKey ->

                        val postMap = nameKey.value as Map<*, *>

                        if (postMap["script"] != null) {
                            val gepModel = GepModel()
                            gepModel.script = postMap["script"] as String?
                            gepModel.tipo = nameKey.key
                            gepModel.cor = mode ?: 0
                            items.add(gepModel)
                        }

                        if (postMap["verisculos"] != null) {
                            // The verses under each argument are also sorted by key. Each becomes
                            // a versiculo row whose script is the book name, a space, then
                            // cap:ver; for example, cap "3" and ver "16" end in "3:16".
                            val allverses = (postMap["verisculos"] as Map<String, Any>).toSortedMap()
                            allverses.forEach { key ->

                                val verseMap = key.value as Map<*, *>

                                val gepModel = GepModel().apply {
                                    cap = verseMap["cap"] as String?
                                    livro = verseMap["livro"] as String?
                                    ver = verseMap["ver"] as String?
                                    tipo = "versiculo"
                                    script = String.format(
                                        "%s %s:%s",
                                        bookNames?.get(ThemeUtils.getBookIndex(livro)),
                                        cap,
                                        ver
                                    )
                                }

                                items.add(gepModel)

                            }
                        }

                        // Unlike in the introduction, an empty adicional string is skipped here.
                        if (postMap["adicional"] != null && postMap["adicional"] != "") {
                            val gepModel = GepModel()
                            gepModel.script = postMap["adicional"] as String?
                            gepModel.tipo = "adicional"

                            items.add(gepModel)
                        }


                    }


                }
                // The answer row is appended last, after every argument and its verses.
                if (post?.resposta != null) {
                    val gepModel = GepModel()
                    gepModel.script = post.resposta!!["script"]
                    gepModel.tipo = "resposta"
                    items.add(gepModel)
                }

                binding.recyclerView.adapter = NoteAdapter(items, activity) { item, pos ->
                    Log.e("MyActivity", "Clicked on item  " + item.tipo + " at position " + pos)

                }

                binding.progressBar.visibility = View.GONE


            }
        })
    }

    /**
     * Builds the student view of one item under perguntas/<section>, with no server ordering. It
     * adds a perguntaAluno row tied to the signed-in user, the section and the lesson, followed by
     * its verses sorted by key.
     */
    private fun loadStudentQuestion(section: String) {
        val mDatabase = FirebaseDatabase.getInstance("https://lessons-db.example/").getReference("")

        mDatabase.keepSynced(true)
        print("$lessonPath - $lessonKey - perguntas - $section ")
        lessonListener = mDatabase.child("gep").child(lessonPath).child(lessonKey!!).child("perguntas").child(section).also { lessonRef = it }.addValueEventListener(object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                binding.progressBar.visibility = View.GONE
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                items.clear()
                val post = dataSnapshot.getValue(GepModel::class.java)

                if (post?.perguntaAluno != null) {
                    val gepModel = GepModel()
                    gepModel.perguntaAluno = post.perguntaAluno!!
                    gepModel.tipo = "perguntaAluno"
                    // This is null when no user is signed in, and the row is still added.
                    gepModel.alunokey = FirebaseAuth.getInstance().currentUser?.uid
                    gepModel.respostakey = section
                    gepModel.aulakey = lessonKey
                    items.add(gepModel)
                }

                post?.comentario


                if (post?.verisculos != null) {

                    post.verisculos!!.toSortedMap().forEach { nameKey ->

                        val postMap = nameKey.value as Map<String, Any>

                        val gepModel = GepModel().apply {
                            cap = postMap["cap"] as String?
                            livro = postMap["livro"] as String?
                            ver = postMap["ver"] as String?
                            tipo = "versiculo"
                            script = String.format(
                                "%s %s:%s",
                                bookNames?.get(ThemeUtils.getBookIndex(livro)),
                                cap,
                                ver
                            )
                        }

                        items.add(gepModel)


                    }

                }

                binding.recyclerView.adapter = NoteAdapter(items, activity) { item, pos ->
                    Log.e("MyActivity", "Clicked on item  " + item.tipo + " at position " + pos)

                }

                binding.progressBar.visibility = View.GONE


            }
        })
    }


    /**
     * Listens on the whole lesson node and shows it as a single row tagged with the section name,
     * so the same model serves objetivo, conclusao and instrucao. For objetivo only, a non-empty
     * imagem adds a video row after it.
     */
    private fun loadLessonPart(section: String) {

        val mDatabase = FirebaseDatabase.getInstance("https://lessons-db.example/").getReference("")

        mDatabase.run {
            keepSynced(true)
            lessonListener = child("gep").child(lessonPath).child(lessonKey!!).also { lessonRef = it }.addValueEventListener(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    binding.progressBar.visibility = View.GONE
                }

                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    items.clear()
                    val post = dataSnapshot.getValue(GepModel::class.java)
                    post?.tipo = section
                    items.add(post!!)

                    if (section == "objetivo" && post.imagem != null && post.imagem!!.isNotEmpty()) {
                        val gepModel = GepModel()
                        gepModel.imagem = post.imagem
                        gepModel.tipo = "video"

                        items.add(gepModel)
                    }


                    binding.recyclerView.adapter = NoteAdapter(items, activity) { item, pos ->
                        Log.e("MyActivity", "Clicked on item  " + item.tipo + " at position " + pos)

                    }
                    binding.progressBar.visibility = View.GONE
                    binding.recyclerView.adapter?.notifyDataSetChanged()

                }
            })
        }

    }

    /**
     * The host is kept as listener only if it implements LessonListener, otherwise listener stays
     * null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LessonListener) {
            listener = context
        }
    }


    /**
     * Reads the arguments under the keys newInstance writes, then the Options preferences. It runs
     * after onAttach, so requireContext is available for loading book names.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            lessonNumber = getInt("param1")
            lessonKey = getString("param2")
            section = getString("param3")
            userRole = getString("param4")
        }


        mBackupManager = BackupManager(context)
        preferences = context?.getSharedPreferences("Options", Context.MODE_PRIVATE)
        preferencesEditor = preferences?.edit()
        adsRemoved = preferences?.getBoolean("compra_noads", false)
        mode = preferences?.getInt("modo", 0)
        // The default version is the app's main abbreviation string resource. The same value
        // selects the book name list here and later the lesson path.
        bibleVersion = preferences?.getString("versaob", getString(R.string.abrev_bib_main))

        bookNames = ThemeUtils.getBookNames(bibleVersion,requireContext())



    }


    /**
     * Sets up the list, resolves language and lessonPath, then registers at most one loader chosen
     * by section. The spinner stays visible until that loader's first callback, or indefinitely if
     * no section matches.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ):View {

        binding  = CardListBinding.inflate(inflater,container,false)
        binding.recyclerView.setHasFixedSize(true)

        // A one-column vertical grid lays the cards out as a plain list.
        val mLayoutManager = GridLayoutManager(context, 1)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL
        binding.recyclerView.layoutManager = mLayoutManager
        binding.progressBar.visibility = View.VISIBLE

        print("Entrei aqui 111 1 $userRole $section")
        try {
            val currentLang = Locale.getDefault().language
            if (currentLang != null) {

                if (currentLang.startsWith("pt")) {
                    language = "pt"
                } else if (currentLang.startsWith("es")) {
                    language = "es"
                } else if (currentLang.startsWith("fr")) {
                    language = "fr"
                }
            }
        } catch (e: Exception) {
        }
        print("Entrei aqui 111 1 $language $bibleVersion")
        // The role match is exact, so any other role, including null, takes the student branch
        // with the alunos base path.
        if (userRole == "Professor") {
            lessonPath = "aulas"


            lessonPath = ThemeUtils.checkLinguaGEP(bibleVersion, language, "aulas")

            // Only sections starting with pergunta load here, and section must be non-null.
            if (section?.startsWith("pergunta")!!) {

                loadQuestionsOrdered(section!!)
            }

        } else {
            lessonPath = "alunos"
            lessonPath = ThemeUtils.checkLinguaGEP(bibleVersion, language, "alunos")
            if (section?.startsWith("item")!!) {

                print("Entrei aqui 111")
                loadStudentQuestion(section!!)
            }

        }


        // These sections are checked after the role branch, so they load for either role under
        // whichever lessonPath that branch set.
        if (section == "objetivo" || section == "conclusao" || section == "instrucao") {

            loadLessonPart(section!!)
        }



        if (section == "introducao") {

            loadIntroduction(section!!)
        }



        return binding.root
    }


    /**
     * Removing the listener stops later snapshots from reaching the old binding. lessonRef is
     * kept, but clearing lessonListener makes a repeated call do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        lessonListener?.let { lessonRef?.removeEventListener(it) }
        lessonListener = null
    }

    /**
     * Drops the activity reference taken in onAttach.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Optional callback interface for the activity hosting this fragment.
     */
    interface LessonListener


    companion object {

        /**
         * param1 is the lesson number, param2 the lesson key used in every database path, param3
         * the section that picks the loader, and param4 the role, where "Professor" selects the
         * teacher paths.
         */
        fun newInstance(param1: Int, param2: String, param3: String, param4: String): LessonFragment {
            return LessonFragment().apply {
                arguments = Bundle().apply {
                    putInt("param1", param1)
                    putString("param2", param2)
                    putString("param3", param3)
                    putString("param4", param4)
                }
            }
        }

    }

}
