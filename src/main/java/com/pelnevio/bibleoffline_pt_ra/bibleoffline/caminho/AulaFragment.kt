/*
 * Loads one lesson step from Firebase into a RecyclerView and, in the quiz step, grades the chosen
 * option and records the result. The arguments bundle and the stored preferences decide the
 * database branch and which fetch method runs. Each fetch method registers a value listener
 * through listen and, on every snapshot, rebuilds the shared notes list into tagged GepModel items
 * for a new NoteAdapter. onDestroyView removes those listeners and releases the tone generator
 * used for answer sounds. In the quiz, the click handler finds the correct option in notes, shows
 * its explanation verses from the local bible database and writes the answer under cp/tarefas.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.caminho

import app.notes.NoteAdapter
import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.database.SQLException
import android.graphics.PorterDuff
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.GepModel
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import database.BibleDatabaseHelper
import app.binding.CardListBinding
import java.io.IOException
import java.util.HashMap
import java.util.Locale
import app.adapters2.ThemeUtils

/**
 * Holds the arguments, preferences and Firebase listeners for one lesson screen; the fetch methods
 * read path and aulaKey, so both must be set before any fetch runs.
 */
class AulaFragment : Fragment() {

    companion object {
        /**
         * Packs the five values under the keys param1 to param5, which onCreate reads back in the
         * same order; the fragment's fields stay null if it is created without this factory.
         */
        fun newInstance(position: Int, aulaKey: String, tipoAtual: String, papel: String, cor: Int): AulaFragment {
            val fragment = AulaFragment()
            val args = Bundle()
            args.putInt("param1", position)
            args.putString("param2", aulaKey)
            args.putString("param3", tipoAtual)
            args.putString("param4", papel)
            args.putInt("param5", cor)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Has no members; a host activity that implements it is held in callbacks between onAttach and
     * onDetach.
     */
    interface Callbacks

    private var position: Int? = null
    private var aulaKey: String? = null
    private var tipoAtual: String? = null
    private var papel: String? = null
    /**
     * In quiz mode it becomes the number of the question that unlocks the next lesson: it is
     * copied onto every option item and compared with the digits of the answered question key.
     */
    private var cor: Int? = null
    private var callbacks: Callbacks? = null
    private var books: Array<String>? = null
    private var versao: String? = null
    private var prefs: SharedPreferences? = null
    private var prefsEditor: SharedPreferences.Editor? = null
    private var backupManager: BackupManager? = null
    private var compraNoAds: Boolean? = null
    /**
     * Read from the "modo" preference, defaulting to 0, and copied as cor onto argument items in
     * fetchIntroducao and fetchPerguntas.
     */
    private var modo: Int? = null
    private lateinit var binding: CardListBinding
    /**
     * Shared by every fetch listener and by the quiz click handler. Each snapshot clears and
     * refills it, and the click handler searches it for the option with ativo true, so it must
     * hold only the current snapshot's items.
     */
    val notes = ArrayList<GepModel>()
    /**
     * Replaced in onCreateView by ThemeUtils.checkLinguaGEP before any fetch runs, so the fetch
     * methods read from cp/<path>.
     */
    private var path = "aulas"
    /**
     * Two-letter language code passed to ThemeUtils.checkLinguaGEP; it stays "en" unless the
     * device language starts with pt, es or fr.
     */
    private var lingua = "en"
    /**
     * Each query paired with the listener added to it, so onDestroyView can detach every listener
     * this fragment registered.
     */
    private val listeners = ArrayList<Pair<Query, ValueEventListener>>()
    private var toneGenerator: ToneGenerator? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callbacks) {
            callbacks = context
        }
    }

    /**
     * Reads the arguments, then the "Options" preferences; books depends on versao, so the version
     * must be read first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            position = it.getInt("param1")
            aulaKey = it.getString("param2")
            tipoAtual = it.getString("param3")
            papel = it.getString("param4")
            cor = it.getInt("param5")
        }

        backupManager = BackupManager(context)
        prefs = context?.getSharedPreferences("Options", Context.MODE_PRIVATE)
        prefsEditor = prefs?.edit()
        compraNoAds = prefs?.getBoolean("compra_noads", false)
        modo = prefs?.getInt("modo", 0)
        // The bible version falls back to the default_versaob string resource, and books holds the
        // names ThemeUtils.getBookNames returns for it, used to build verse references.
        versao = prefs?.getString("versaob", getString(R.string.default_versaob))
        books = ThemeUtils.getBookNames(versao, requireContext())
    }

    /**
     * Sets up the list, picks the database branch from papel, then starts whichever fetch matches
     * tipoAtual. The progress bar stays visible until a listener reports data or cancellation.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CardListBinding.inflate(inflater, container, false)
        val rootView = binding.root

        binding.recyclerView.setHasFixedSize(true)
        // A grid with a span of 1 lays items out like a vertical list.
        val linearLayoutManager: LinearLayoutManager = GridLayoutManager(context, 1)
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL) // making it vertical
        binding.recyclerView.layoutManager = linearLayoutManager
        binding.progressBar.visibility = View.VISIBLE
        System.out.print("Entrei aqui 111 1 $papel $tipoAtual")
        // Maps the device language to lingua; for example pt-BR gives "pt", while de keeps the
        // default "en".
        try {
            val language = Locale.getDefault().language
            if (language.startsWith("pt")) {
                lingua = "pt"
            } else if (language.startsWith("es")) {
                lingua = "es"
            } else if (language.startsWith("fr")) {
                lingua = "fr"
            }
        } catch (ex: Exception) {
        }
        System.out.print("Entrei aqui 111 1 $lingua $versao")
        // A Professor reads under the lesson branch and loads a question when tipoAtual starts
        // with "pergunta". Any other papel reads under the student branch and loads a quiz item
        // when tipoAtual starts with "item".
        if (papel == "Professor") {
            path = "aulas"
            path = ThemeUtils.checkLinguaGEP(versao, lingua, "aulas")
            if (tipoAtual?.startsWith("pergunta")!!) {
                fetchPerguntas(tipoAtual!!)
            }
        } else {
            path = "alunos"
            path = ThemeUtils.checkLinguaGEP(versao, lingua, "alunos")
            if (tipoAtual?.startsWith("item")!!) {
                System.out.print("Entrei aqui 111")
                // cor falls back to 0 when no color argument was read.
                fetchPerguntasQuiz(tipoAtual!!, cor ?: 0)
            }
        }

        // These step types are checked after the role branch, so they load for both roles, each
        // from the path chosen above.
        if (tipoAtual == "objetivo" || tipoAtual == "conclusao" || tipoAtual == "instrucao") {
            fetchTipo(tipoAtual!!)
        }
        if (tipoAtual == "introducao") {
            fetchIntroducao(tipoAtual!!)
        }
        return rootView
    }

    /**
     * Switches the feedback icon between a check tinted with color_progress and a close icon
     * tinted red for a hit or a miss.
     */
    private fun setFeedbackStyle(hit: Boolean) {
        // Lets the explanation text scroll when the verses shown below the icon are longer than
        // the view.
        binding.subtitleText.movementMethod = ScrollingMovementMethod()
        if (hit) {
            val d = VectorDrawableCompat.create(resources, R.drawable.ic_check_24dp, requireActivity().theme)
            binding.imageView.setImageDrawable(d)
            binding.imageView.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.color_progress), PorterDuff.Mode.SRC_IN)
        } else {
            val d = VectorDrawableCompat.create(resources, R.drawable.ic_close_red_24dp, requireActivity().theme)
            binding.imageView.setImageDrawable(d)
            binding.imageView.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.red), PorterDuff.Mode.SRC_IN)
        }
    }

    /**
     * Listens to cp/<path>/<aulaKey> and shows that lesson node as a single item tagged with tipo,
     * plus extra items that depend on the step type.
     */
    private fun fetchTipo(tipo: String) {
        Log.v("TAG - fetch", tipo)
        val db_gep = FirebaseDatabase.getInstance("https://lessons-db.example/")
        val rootRef = db_gep.getReference("")

        //Keep the app synced in case of loosing connection to firebase
        rootRef.keepSynced(true)
        // The lesson key is required here; the listener stays registered until onDestroyView
        // removes it through listeners.
        val dRef = rootRef.child("cp").child(path)
        listen(dRef.child(aulaKey!!), object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                binding.progressBar.visibility = View.GONE
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The listener fires again on every change, so the list is cleared first to keep
                // items from piling up.
                notes.clear()
                val importUser = dataSnapshot.getValue(GepModel::class.java)
                importUser?.tipo = tipo
                notes.add(importUser!!)
                Log.v("TAG", importUser.toString())
                // For objetivo and instrucao, a non-empty imagem adds a second item tagged "video"
                // that carries only that value.
                if (tipo == "objetivo" || tipo == "instrucao") {
                    System.out.print("Entrei Instrucao")
                    System.out.print(importUser)
                    if (importUser.imagem != null && importUser.imagem!!.isNotEmpty()) {
                        val imagemUser = GepModel()
                        imagemUser.imagem = importUser.imagem
                        imagemUser.tipo = "video"
                        notes.add(imagemUser)
                    }

                }
                // For conclusao, an empty item tagged "whatsapp" is appended after the lesson
                // item.
                if (tipo == "conclusao") {
                    val qrUser = GepModel()
                    qrUser.tipo = "whatsapp"
                    notes.add(qrUser)
                }

                // A new adapter is built on each snapshot; its click callback only logs the item
                // type and position.
                binding.recyclerView.adapter = NoteAdapter(notes, activity) { itemDto, position, _ ->
                    Log.e("MyActivity", "Clicked on item  ${itemDto.tipo} at position $position")
                }
                binding.progressBar.visibility = View.GONE
                binding.recyclerView.adapter?.notifyDataSetChanged()
            }
        })
    }

    /**
     * Listens to the introducao child of the lesson and turns its pergunta and aurgumentos entries
     * into list items; the parameter is only printed.
     */
    private fun fetchIntroducao(mensagem: String) {
        System.out.print(mensagem)
        val db_gep = FirebaseDatabase.getInstance("https://lessons-db.example/")
        val rootRef = db_gep.getReference("")

        //Keep the app synced in case of loosing connection to firebase
        rootRef.keepSynced(true)
        val dRef = rootRef.child("cp").child(path)
        listen(dRef.child(aulaKey!!).child("introducao"), object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                binding.progressBar.visibility = View.GONE
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                notes.clear()
                val importUser = dataSnapshot.getValue(GepModel::class.java)
                // The pergunta map's script becomes the first item, tagged "pergunta".
                if (importUser?.pergunta != null) {
                    val perguntaUser = GepModel()
                    perguntaUser.script = importUser.pergunta!!["script"] as String?
                    perguntaUser.tipo = "pergunta"
                    notes.add(perguntaUser)
                }

                // Entries of aurgumentos are read in the map's own order, with no sorting; each
                // entry key becomes the tipo of its script item.
                if (importUser?.aurgumentos != null) {
                    Log.v("inbox", importUser.aurgumentos.toString())
                    for ((key, value) in importUser.aurgumentos!!) {
                        val item = value as Map<*, *>
                        if (item["script"] != null) {
                            val argumentoUser = GepModel()
                            argumentoUser.script = item["script"] as String?
                            argumentoUser.tipo = key
                            argumentoUser.cor = modo ?: 0
                            notes.add(argumentoUser)
                        }
                        // An adicional value follows its argument as a separate item tagged
                        // "adicional", even when it is an empty string.
                        if (item["adicional"] != null) {
                            val adicionalUser = GepModel()
                            adicionalUser.script = item["adicional"] as String?
                            adicionalUser.tipo = "adicional"
                            notes.add(adicionalUser)
                        }
                    }
                }

                binding.recyclerView.adapter = NoteAdapter(notes, activity) { itemDto, position, _ ->
                    Log.e("MyActivity", "Clicked on item  ${itemDto.tipo} at position $position")
                }
                binding.progressBar.visibility = View.GONE
            }
        })
    }

    /**
     * Loads one question from cp/<path>/<aulaKey>/perguntas/<perguntaKey> as a list: the question,
     * a notes item, the sorted arguments with their verses and extras, and then the answer.
     */
    private fun fetchPerguntas(perguntaKey: String) {
        val db_gep = FirebaseDatabase.getInstance("https://lessons-db.example/")
        val rootRef = db_gep.getReference("")

        //Keep the app synced in case of loosing connection to firebase
        rootRef.keepSynced(true)
        System.out.print("111 - $path - $aulaKey - perguntas - $perguntaKey ")
        val dRef = rootRef.child("cp").child(path)
        // orderByKey turns the reference into a Query, which is what listen stores for later
        // removal.
        listen(dRef.child(aulaKey!!).child("perguntas").child(perguntaKey).orderByKey(), object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                binding.progressBar.visibility = View.GONE
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                notes.clear()
                val importUser = dataSnapshot.getValue(GepModel::class.java)
                // The anotacoes item carries the question and lesson keys; it is added only when
                // the question itself exists.
                if (importUser?.pergunta != null) {
                    val perguntaUser = GepModel()
                    perguntaUser.script = importUser.pergunta!!["script"] as String?
                    perguntaUser.tipo = "pergunta"
                    notes.add(perguntaUser)
                    val anotacaoUser = GepModel()
                    anotacaoUser.tipo = "anotacoes"
                    anotacaoUser.perguntaAluno = perguntaKey
                    anotacaoUser.aulakey = aulaKey
                    notes.add(anotacaoUser)
                }
                if (importUser?.argumentos != null) {
                    // Arguments are sorted by key so their order stays the same between snapshots.
                    for ((key, value) in importUser.argumentos!!.toSortedMap()) {
                        val item = value as Map<*, *>
                        if (item["script"] != null) {
                            val argumentoUser = GepModel()
                            argumentoUser.script = item["script"] as String?
                            argumentoUser.tipo = key as String?
                            argumentoUser.cor = modo ?: 0
                            notes.add(argumentoUser)
                        }
                        if (item["verisculos"] != null) {
                            // Verses are sorted by their string keys, so ordering follows text
                            // comparison rather than numeric value.
                            for ((_, value1) in (item["verisculos"] as Map<String, Any>).toSortedMap()) {
                                val item3 = value1 as Map<*, *>
                                val vUser = GepModel()
                                vUser.cap = item3["cap"] as String?
                                vUser.livro = item3["livro"] as String?
                                vUser.ver = item3["ver"] as String?
                                vUser.tipo = "versiculo"
                                // books is indexed by the position ThemeUtils.getBookIndex gives for
                                // the stored book key. The script reads like "Name 3:16".
                                val livro = if (books != null) books!![ThemeUtils.getBookIndex(vUser.livro)]
                                else null
                                // For example, book name "João", cap "3" and ver "16" give the
                                // script "João 3:16".
                                vUser.script = String.format("%s %s:%s", livro, vUser.cap, vUser.ver)
                                notes.add(vUser)
                            }
                        }
                        // Unlike fetchIntroducao, an empty adicional string is skipped here.
                        if (item["adicional"] != null && item["adicional"] != "") {
                            val adicionalUser = GepModel()
                            adicionalUser.script = item["adicional"] as String?
                            adicionalUser.tipo = "adicional"
                            notes.add(adicionalUser)
                        }
                    }
                }
                // The resposta script is added after every argument, so it ends up last in the
                // list.
                if (importUser?.resposta != null) {
                    val respostaUser = GepModel()
                    respostaUser.script = importUser.resposta!!["script"] as String?
                    respostaUser.tipo = "resposta"
                    notes.add(respostaUser)
                }
                binding.recyclerView.adapter = NoteAdapter(notes, activity) { itemDto, position, _ ->
                    Log.e("MyActivity", "Clicked on item  ${itemDto.tipo} at position $position")
                }
                binding.progressBar.visibility = View.GONE
            }
        })
    }

    /**
     * Loads one quiz question from cp/<path>/<aulaKey>/perguntasQuiz/<perguntaKey>, builds the
     * title, option and verse items, and installs a click handler that grades the tapped option.
     */
    private fun fetchPerguntasQuiz(perguntaKey: String, cor: Int) {
        val db_gep = FirebaseDatabase.getInstance("https://lessons-db.example/")
        val rootRef = db_gep.getReference("")

        //Keep the app synced in case of loosing connection to firebase
        rootRef.keepSynced(true)
        System.out.print("$path - $aulaKey - perguntas - $perguntaKey ")
        val dRef = rootRef.child("cp").child(path)
        listen(dRef.child(aulaKey!!).child("perguntasQuiz").child(perguntaKey), object : ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
                binding.progressBar.visibility = View.GONE
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                notes.clear()
                val importUser = dataSnapshot.getValue(GepModel::class.java)
                // Every quiz item carries the signed-in user's uid, the question and lesson keys
                // and cor, so the click handler can write the answer from whichever item was
                // tapped.
                if (importUser?.titulo != null) {
                    val perguntaUser = GepModel()
                    perguntaUser.titulo = importUser.titulo
                    perguntaUser.tipo = "titulo"
                    perguntaUser.alunokey = FirebaseAuth.getInstance().currentUser?.uid
                    perguntaUser.respostakey = perguntaKey
                    perguntaUser.aulakey = aulaKey
                    perguntaUser.cor = cor
                    notes.add(perguntaUser)
                }
                // The same block repeats for b, c and d. Each item takes its letter as tipo and
                // gets ativo true only when rcerta equals that letter.
                if (importUser?.a != null) {
                    val argumentoUser = GepModel()
                    argumentoUser.a = importUser.a
                    argumentoUser.tipo = "a"
                    argumentoUser.alunokey = FirebaseAuth.getInstance().currentUser?.uid
                    argumentoUser.respostakey = perguntaKey
                    argumentoUser.aulakey = aulaKey
                    argumentoUser.cor = cor
                    if (importUser.rcerta != null) {
                        argumentoUser.ativo = importUser.rcerta == "a"
                        // The explanation is copied only when rcerta is set and the explanation is
                        // non-empty, so every option of a question shares the same explanation.
                        if (importUser.explicacao != null && importUser.explicacao!!.length != 0) {
                            argumentoUser.explicacao = importUser.explicacao
                        }
                    }
                    notes.add(argumentoUser)
                }
                if (importUser?.b != null) {
                    val argumentoUser = GepModel()
                    argumentoUser.b = importUser.b
                    argumentoUser.tipo = "b"
                    argumentoUser.alunokey = FirebaseAuth.getInstance().currentUser?.uid
                    argumentoUser.respostakey = perguntaKey
                    argumentoUser.aulakey = aulaKey
                    argumentoUser.cor = cor
                    if (importUser.rcerta != null) {
                        argumentoUser.ativo = importUser.rcerta == "b"
                        if (importUser.explicacao != null && importUser.explicacao!!.length != 0) {
                            argumentoUser.explicacao = importUser.explicacao
                        }
                    }
                    notes.add(argumentoUser)
                }
                if (importUser?.c != null) {
                    val argumentoUser = GepModel()
                    argumentoUser.c = importUser.c
                    argumentoUser.tipo = "c"
                    argumentoUser.alunokey = FirebaseAuth.getInstance().currentUser?.uid
                    argumentoUser.respostakey = perguntaKey
                    argumentoUser.aulakey = aulaKey
                    argumentoUser.cor = cor
                    if (importUser.rcerta != null) {
                        argumentoUser.ativo = importUser.rcerta == "c"
                        if (importUser.explicacao != null && importUser.explicacao!!.length != 0) {
                            argumentoUser.explicacao = importUser.explicacao
                        }
                    }
                    notes.add(argumentoUser)
                }
                if (importUser?.d != null) {
                    val argumentoUser = GepModel()
                    argumentoUser.d = importUser.d
                    argumentoUser.tipo = "d"
                    argumentoUser.alunokey = FirebaseAuth.getInstance().currentUser?.uid
                    argumentoUser.respostakey = perguntaKey
                    argumentoUser.aulakey = aulaKey
                    argumentoUser.cor = cor
                    if (importUser.rcerta != null) {
                        argumentoUser.ativo = importUser.rcerta == "d"
                        if (importUser.explicacao != null && importUser.explicacao!!.length != 0) {
                            argumentoUser.explicacao = importUser.explicacao
                        }
                    }
                    notes.add(argumentoUser)
                }
                // Verse references are sorted by key and formatted like those in fetchPerguntas.
                if (importUser?.verisculos != null) {
                    for ((_, value1) in importUser.verisculos!!.toSortedMap()) {
                        val item3 = value1 as Map<*, *>
                        val vUser = GepModel()
                        vUser.cap = item3["cap"] as String?
                        vUser.livro = item3["livro"] as String?
                        vUser.ver = item3["ver"] as String?
                        vUser.tipo = "versiculo"
                        val livro = if (books != null) books!![ThemeUtils.getBookIndex(vUser.livro)]
                        else null
                        vUser.script = String.format("%s %s:%s", livro, vUser.cap, vUser.ver)
                        notes.add(vUser)
                    }
                }
                // Checks the chosen option, shows the explanation verses and stores the answer
                binding.recyclerView.adapter = NoteAdapter(notes, activity) { itemDto, _, view2 ->
                    var answered = itemDto
                    // Set once in either branch below and written as the answer's script:
                    // "acertou" for a hit, "errou" for a miss.
                    val resultado: String
                    // ativo true marks the option whose letter matched rcerta.
                    if (itemDto.ativo == true) {
                        view2.setBackgroundColor(resources.getColor(R.color.color_progress))
                        try {
                            // Tone failures are caught and printed so the grading continues
                            // without sound.
                            tones().startTone(ToneGenerator.TONE_PROP_BEEP, 150)
                        } catch (e: Exception) {
                            System.out.print(e.message)
                        }
                        setFeedbackStyle(true)
                        resultado = "acertou"
                        answered = itemDto
                    } else {
                        view2.setBackgroundColor(resources.getColor(R.color.red))
                        try {
                            tones().startTone(ToneGenerator.TONE_PROP_NACK, 150)
                        } catch (e: Exception) {
                            System.out.print(e.message)
                        }
                        // Highlights the correct option
                        notes.forEachIndexed { index, note ->
                            if (note.ativo == true) {
                                // findViewByPosition returns null for rows not laid out on screen,
                                // so only visible rows get the highlight.
                                binding.recyclerView.layoutManager?.findViewByPosition(index)
                                    ?.setBackgroundColor(resources.getColor(R.color.color_progress))
                                // After a miss, answered becomes the last item with ativo true.
                                // The explanation and the saved keys then come from the correct
                                // option, while resultado stays "errou".
                                answered = note
                            }
                        }
                        setFeedbackStyle(false)
                        resultado = "errou"
                    }

                    // When no option has ativo true, answered stays the tapped item.
                    val explicacao = answered.explicacao
                    if (explicacao != null && explicacao.length != 0) {
                        // Explanation holds "book|chapter|verses"
                        val partes = answered.explicacao?.split(Regex("\\|"))
                            ?.dropLastWhile { it.isEmpty() }?.toTypedArray() ?: arrayOf("")
                        // For example "key|3|16-18" splits into three parts: book key, chapter 3
                        // and verses 16-18. Fewer than three parts show no explanation.
                        if (partes.size >= 3) {
                            val livroKey = partes[0]
                            val capitulo = partes[1]
                            val versiculos = partes[2]
                            // The appended break tags add empty space below the verse text when it
                            // is rendered as HTML.
                            val texto = readVerses(livroKey, capitulo, versiculos) + "</br></br></br></br>"
                            binding.subtitleText.text = HtmlCompat.fromHtml(texto, HtmlCompat.FROM_HTML_MODE_LEGACY)
                            // The reference line uses the localized book name at the index
                            // ThemeUtils.getBookIndex gives for the key.
                            val livroNome = books!![ThemeUtils.getBookIndex(livroKey)]
                            binding.referenceText.text = String.format("%s %s:%s", livroNome, capitulo, versiculos)
                            val animation = AnimationUtils.loadAnimation(requireActivity(), R.anim.slide_up)
                            binding.explanationLayout.startAnimation(animation)
                            binding.explanationLayout.visibility = View.VISIBLE
                        }
                    }

                    // Without a signed-in user no answer is written, although the feedback and
                    // explanation are still shown.
                    if (answered.alunokey == null) return@NoteAdapter
                    val answerRef = FirebaseDatabase.getInstance("https://lessons-db.example/").getReference("")
                    // Stores the result at cp/tarefas/<uid>/<aulaKey>/respostas/<question
                    // key>/script.
                    answerRef.child("cp").child("tarefas").child(answered.alunokey.toString())
                        .child(answered.aulakey.toString()).child("respostas")
                        .child(answered.respostakey.toString()).child("script").setValue(resultado)
                    // Records a server timestamp and the current lesson key on the user's node;
                    // updateChildren leaves that node's other fields as they are.
                    val userUpdates = HashMap<String, Any>()
                    userUpdates["lastactive"] = ServerValue.TIMESTAMP
                    userUpdates["lastclass"] = answered.aulakey.toString()
                    answerRef.child("cp").child("users").child(answered.alunokey.toString()).updateChildren(userUpdates)

                    // The last question of the lesson unlocks the next lesson
                    val perguntaNumero = answered.respostakey.toString().filter { it.isDigit() }
                    // Only the digits of the question key count. For example "item5" gives 5,
                    // which unlocks the next lesson when cor is 5.
                    if (perguntaNumero.toInt() == answered.cor) {
                        val aulaNumero = answered.aulakey.toString().filter { it.isDigit() }
                        // Lesson "aula03" gives 3, and 3 + 1 is padded to "aula04"; lesson 9 gives
                        // "aula10".
                        val proximaAula = String.format("aula%02d", aulaNumero.toInt() + 1)
                        val aulaUpdates = HashMap<String, Any>()
                        // Slash-separated keys in updateChildren change only ativo and updatedAt
                        // of the next lesson, leaving its other fields and the sibling lessons
                        // untouched.
                        aulaUpdates["$proximaAula/ativo"] = true
                        aulaUpdates["$proximaAula/updatedAt"] = ServerValue.TIMESTAMP
                        answerRef.child("cp").child("tarefas").child(answered.alunokey.toString()).updateChildren(aulaUpdates)
                        Snackbar.make(binding.coordinatorLayout, requireContext().getString(R.string.next_lesson_unlocked), Snackbar.LENGTH_LONG).show()
                    } else {
                        Snackbar.make(binding.coordinatorLayout, requireContext().getString(R.string.answer_saved), Snackbar.LENGTH_LONG).show()
                    }
                }
                binding.progressBar.visibility = View.GONE
            }
        })
    }

    /**
     * Reads verse text from the local bible table for one book and chapter and joins the rows into
     * one string. It returns an empty string when the query fails.
     */
    fun readVerses(book: String?, chapter: String?, verses: String?): String {
        var mLivro = ""
        var cursor: Cursor? = null
        val myDblite = BibleDatabaseHelper(requireContext())
        try {
            // The database is created or copied first and then opened; failures of either step are
            // caught so the query is still attempted.
            myDblite.createDatabase()
        } catch (e: IOException) {
        }
        try {
            myDblite.openDatabase()
        } catch (e: SQLException) {
        }
        try {
            val db = myDblite.getWritableDatabase()
            val tableName = "bible"
            val columns = arrayOf("texto", "capitulo", "versiculo", "livro")
            var arrVerses: Array<String>? = null
            if (verses != null) {
                // "16-18" splits into ["16", "18"] for a range query, while "16" stays a single
                // value.
                arrVerses = verses.split("-").dropLastWhile { it.isEmpty() }.toTypedArray()
            }

            var selection2 = "livro = ? and capitulo = ? and versiculo = ?"
            var selectionArgs = arrayOf(book.toString(), chapter.toString(), verses.toString())
            // With two or more parts, only the first two bound the range, so "16-18" selects
            // verses 16 to 18 inclusive.
            if (arrVerses!!.size >= 2) {
                selection2 = "livro = ? and capitulo = ? and ( versiculo >= ? and versiculo <= ? )"
                selectionArgs = arrayOf(book.toString(), chapter.toString(), arrVerses[0], arrVerses[1])
            }
            val sortOrder = null
            // No sort order is given, so rows come back in whatever order SQLite returns them.
            cursor = db.query(
                tableName,  // The table to query
                columns,  // The array of columns to return (pass null to get all)
                selection2,  // The columns for the WHERE clause
                selectionArgs,  // The values for the WHERE clause
                null,  // don't group the rows
                null,  // don't filter by row groups
                sortOrder // The sort order
            )
            val count = cursor.count
            var j = 0
            // Texts are joined with no separator between verses.
            while (j < count) {
                cursor.moveToPosition(j)
                var v_original_text: String? = cursor.getString(0)
                val regE = "\uFFFD"
                val new_char = "à"
                // Each U+FFFD character becomes "à", and the marker "{~}" is removed.
                v_original_text = v_original_text!!.replace(regE, new_char)
                v_original_text = v_original_text.replace("{~}", "")
                // The lookarounds remove only the text between the n tags and keep the tags, so
                // "a<n>x</n>b" becomes "a<n></n>b".
                val regex = Regex("(?<=<n>).*?(?=</n>)")
                v_original_text = v_original_text.replace(regex, "")
                mLivro += v_original_text
                j++
            }
        } catch (e: Exception) {
        } finally {
            cursor?.close()
            myDblite.close()
        }
        // J tags become spaces after all rows are joined, so they also act as word breaks between
        // verses.
        mLivro = mLivro.replace("<J>", " ").replace("</J>", " ")
        return mLivro
    }

    /** The fragment's one tone generator, made on first use and released with the view. */
    private fun tones(): ToneGenerator = toneGenerator ?: ToneGenerator(AudioManager.STREAM_MUSIC, 100).also { toneGenerator = it }

    /**
     * addValueEventListener returns the same listener, and pairing it with its query lets
     * onDestroyView detach it.
     */
    private fun listen(ref: Query, listener: ValueEventListener) {
        listeners.add(ref to ref.addValueEventListener(listener))
    }

    /**
     * Detaches every stored listener so no snapshot reaches the binding after the view is gone,
     * then releases the tone generator; tones() makes a new one if the view is created again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        listeners.forEach { (ref, listener) -> ref.removeEventListener(listener) }
        listeners.clear()
        toneGenerator?.release()
        toneGenerator = null
    }

    /**
     * Drops the host reference set in onAttach.
     */
    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }
}
