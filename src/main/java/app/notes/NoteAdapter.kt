/*
 * Shows a list of GepModel lesson items as cards in a RecyclerView, picking which card views are
 * visible and what they show from each item's tipo string. onCreateViewHolder inflates one
 * CardFormBinding per holder, and onBindViewHolder passes each item to NoteViewHolder.bind
 * together with the activity's application context. For student-question items, bind loads the
 * saved answer from Firebase Realtime Database, writes new answers back under cp/tarefas, and
 * stamps cp/users with the last activity. When the digits of respostakey equal cor, it also
 * activates the next lesson. Other item types open a YouTube video, a dialog, another activity or
 * a messaging chat from the card's content area or button.
 */
package app.notes

import com.google.android.youtube.player.YouTubeIntents
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.adapters2.ThemeUtils
import app.binding.CardFormBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.GepModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalComentariosProfActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.TextoBiblicoActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import java.net.URLEncoder

/**
 * Items are read by position and never changed here, so the list's size and order are what
 * getItemCount and onBindViewHolder rely on; clickListener receives the item, its adapter position
 * and the tapped card view.
 */
class NoteAdapter(
        private val notes: List<GepModel>,
        private val activity: FragmentActivity?,
        private val clickListener: (GepModel, Int, View) -> Unit
) : RecyclerView.Adapter<NoteAdapter.NoteViewHolder>() {

    /**
     * Set from activity in onCreateViewHolder and used only to get the LayoutInflater, so it is
     * null until the first holder is created.
     */
    private var context: Context? = null

    /**
     * Holds one inflated card; bind rewires the same views for whichever item the RecyclerView
     * hands it, so each bind must set every view it depends on.
     */
    class NoteViewHolder(val binding: CardFormBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Text last saved or loaded for the current question, compared on focus loss so an
         * unchanged answer is not written and checked a second time.
         */
        var lastAnswer: String = ""
        /**
         * Item this holder currently shows; the asynchronous answer load compares against it to
         * drop results that arrive after the holder was rebound.
         */
        private var boundNote: GepModel? = null
        /**
         * Starts from a base state (content and button hidden, titles shown, input hidden) because
         * recycled holders keep the previous item's visibility, then runs independent if checks on
         * tipo that adjust views and attach listeners. The context parameter is used by the
         * whatsapp and anotacoes branches, while most other strings come from itemView.context.
         */
        fun bind(note: GepModel, context: Context) {
            //setup init
            boundNote = note
            binding.content.visibility = View.GONE
            binding.titleText.visibility = View.VISIBLE
            binding.subtitleText.visibility = View.VISIBLE
            binding.submitButton.visibility = View.GONE
            binding.inputLayout.visibility = View.GONE

            //Aluno Pergunta
            if (note.tipo == "perguntaAluno") {
                binding.titleText.visibility = View.VISIBLE
                binding.subtitleText.visibility = View.VISIBLE
                binding.submitButton.visibility = View.GONE
                binding.inputLayout.visibility = View.VISIBLE
                binding.subtitleText.text = itemView.context.getString(R.string.pergunta)
                binding.subtitleText.setTextColor(ThemeUtils.getColorFromAttr(itemView.context, R.attr.collorText))
                binding.titleText.text = note.perguntaAluno

                binding.inputLayout.hint = itemView.context.getString(R.string.digite_sua_resposta)
                binding.inputField.imeOptions = EditorInfo.IME_ACTION_DONE
                binding.inputField.setRawInputType(InputType.TYPE_CLASS_TEXT)

                //sending answer
                binding.inputField.setOnEditorActionListener { textView, actionId, keyEvent ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Each write goes to
                        // cp/tarefas/<alunokey>/<aulakey>/respostas/<respostakey>/script and is
                        // not awaited, so the snackbar below reflects the key check rather than a
                        // confirmed save.
                        val database = FirebaseDatabase.getInstance("https://lessons-db.example/")
                        val myRef = database.getReference("")

                        Log.v("TAG", note.respostakey.toString())

                        myRef.child("cp").child("tarefas").child(note.alunokey.toString()).child(note.aulakey.toString()).child("respostas").child(note.respostakey.toString()).child("script").setValue(binding.inputField.text.toString())

                        // Sets lastactive to the server's timestamp rather than the device clock,
                        // and records the lesson key as lastclass on the student's node under
                        // cp/users.
                        val taskAtualizado = HashMap<String, Any>()
                        taskAtualizado["lastactive"] = ServerValue.TIMESTAMP
                        taskAtualizado["lastclass"] = note.aulakey.toString()

                        myRef.child("cp").child("users").child(note.alunokey.toString()).updateChildren(taskAtualizado)

                        // Only the digits of respostakey are kept and compared with cor as a
                        // number; for example, a key whose digits are "2" counts as correct when
                        // cor is 2.
                        val digitsOnly1 = note.respostakey.toString().filter { it.isDigit() }

                        if(digitsOnly1.toInt() == note.cor){
                            val digitsOnly2 = note.aulakey.toString().filter { it.isDigit() }
                            // The next lesson's key comes from the digits of aulakey plus one,
                            // zero-padded to two places: digits "05" give aula06, and "09" give
                            // aula10.
                            val formatted = String.format("aula%02d", digitsOnly2.toInt() + 1)
                            // Keys containing a slash make updateChildren write deep paths, so
                            // only ativo and updatedAt under that lesson change and its other
                            // children stay as they are.
                            val updates = HashMap<String, Any>().apply {
                                put("$formatted/ativo",true)
                                put("$formatted/updatedAt", ServerValue.TIMESTAMP)
                            }
                            myRef.child("cp").child("tarefas").child(note.alunokey.toString()).updateChildren(updates)
                            Snackbar.make(binding.inputField.rootView, itemView.context.getString(R.string.resposta_correta), Snackbar.LENGTH_LONG).show()
                        }else{
                            Snackbar.make(binding.inputField.rootView, itemView.context.getString(R.string.erro_pergunta_aluno), Snackbar.LENGTH_LONG).show()
                        }

                        // Recorded after the save so that the focus loss which often follows Done
                        // does not repeat the same write and snackbar.
                        lastAnswer = binding.inputField.text.toString()
                    }
                    // Returning false leaves the action unconsumed, so the field's default
                    // handling of the Done action still runs.
                    false
                }

                //sending answer
                binding.inputField.onFocusChangeListener = android.view.View.OnFocusChangeListener { view, hasFocus ->
                    if (!hasFocus) {
                        // On focus loss the answer is saved only when the field is non-empty and
                        // differs from lastAnswer; the steps that follow repeat the Done path:
                        // write the script, stamp the user, check the key, show a snackbar.
                        if(binding.inputField.text!!.length >= 1){
                            if(!lastAnswer.contentEquals(binding.inputField.text.toString())){
                                val database = FirebaseDatabase.getInstance("https://lessons-db.example/")
                                val myRef = database.getReference("")

                                myRef.child("cp").child("tarefas").child(note.alunokey.toString()).child(note.aulakey.toString()).child("respostas").child(note.respostakey.toString()).child("script").setValue(binding.inputField.text.toString())

                                val taskAtualizado = HashMap<String, Any>()
                                taskAtualizado["lastactive"] = ServerValue.TIMESTAMP
                                taskAtualizado["lastclass"] = note.aulakey.toString()

                                myRef.child("cp").child("users").child(note.alunokey.toString()).updateChildren(taskAtualizado)

                                val digitsOnly1 = note.respostakey.toString().filter { it.isDigit() }

                                if(digitsOnly1.toInt() == note.cor){
                                    val digitsOnly2 = note.aulakey.toString().filter { it.isDigit() }
                                    val formatted = String.format("aula%02d", digitsOnly2.toInt() + 1)
                                    val updates = HashMap<String, Any>().apply {
                                        put("$formatted/ativo",true)
                                        put("$formatted/updatedAt", ServerValue.TIMESTAMP)
                                    }
                                    myRef.child("cp").child("tarefas").child(note.alunokey.toString()).updateChildren(updates)
                                    Snackbar.make(binding.inputField.rootView, itemView.context.getString(R.string.resposta_correta), Snackbar.LENGTH_LONG).show()
                                }else{
                                    Snackbar.make(binding.inputField.rootView, itemView.context.getString(R.string.erro_pergunta_aluno), Snackbar.LENGTH_LONG).show()
                                }
                                // Updating lastAnswer here keeps a later Done press or focus loss
                                // with the same text from writing again.
                                lastAnswer = binding.inputField.text.toString()
                            }

                        }
                    }
                }

                //getting saved answer
                val database = FirebaseDatabase.getInstance("https://lessons-db.example/")
                val myRef = database.getReference("")

                // A one-time read fills the field with any previously saved answer; this read runs
                // on each bind of a question item.
                myRef.child("cp").child("tarefas").child(note.alunokey.toString()).child(note.aulakey.toString()).child("respostas").child(note.respostakey.toString()).child("script").addListenerForSingleValueEvent( object : ValueEventListener {

                    // A cancelled read is ignored, so the field keeps whatever text it had.
                    override fun onCancelled(error: DatabaseError) {

                    }

                    override fun onDataChange(snapshot: DataSnapshot) {

                        // The read can finish after this holder has been recycled for another
                        // item, and the reference check keeps the old answer out of the new card.
                        if (boundNote !== note) return
                        // A missing value yields null, which shows as an empty field; lastAnswer
                        // then becomes "" so focus loss without typing writes nothing.
                        binding.inputField.setText(snapshot.getValue(String::class.java))
                        lastAnswer = binding.inputField.text.toString()


                    }

                })
            }

            if (note.tipo == "video") {
                // With a null imagem nothing in this branch runs and the content area stays hidden
                // from the reset at the top of bind.
                if (note.imagem != null) {
                    binding.subtitleText.text = itemView.context.getString(R.string.video_aula)
                    binding.subtitleText.setTextColor(ThemeUtils.getColorFromAttr(itemView.context, R.attr.collorText))
                    binding.titleText.visibility = View.GONE
                    binding.subtitleText.visibility = View.VISIBLE
                    binding.submitButton.visibility = View.GONE
                    binding.inputLayout.visibility = View.GONE

                    // An empty imagem string hides the content area, so no thumbnail or click
                    // handler is set.
                    if (note.imagem!!.length >= 1) {
                        binding.content.visibility = View.VISIBLE

                        // imagem is used as the YouTube video id, both for the thumbnail URL here
                        // and for the player intent and short link below.
                        Picasso.get().load("https://img.youtube.com/vi/" + note.imagem + "/0.jpg").into(binding.leadingImage);

                        binding.content.setOnClickListener {

                            // The YouTube player intent is tried first; if starting it throws,
                            // either catch hands the youtu.be link and the unsupported-device
                            // message to ThemeUtils.openLink.
                            val videoIntent = YouTubeIntents.createPlayVideoIntent(itemView.context,note.imagem)
                            val url = "https://youtu.be/" + note.imagem
                            val webIntent = url
                            val descripitonVideoString = itemView.context.getString(R.string.your_device_does_not_support_youtube)

                            try {
                                itemView.context.startActivity(videoIntent)
                            } catch (ex: ActivityNotFoundException) {
                                ThemeUtils.openLink(itemView.context, webIntent, descripitonVideoString)
                            } catch (ex: Exception) {
                                ThemeUtils.openLink(itemView.context, webIntent, descripitonVideoString)
                            }

                        }
                    }else{
                        binding.content.visibility = View.GONE
                    }
                }
            }

            if (note.tipo == "objetivo") {
                binding.titleText.text = note.objetivo
                binding.subtitleText.text = itemView.context.getString(R.string.objetivo)
                binding.subtitleText.setTextColor(ThemeUtils.getColorFromAttr(itemView.context, R.attr.collorText))
            }

            if (note.tipo == "instrucao") {
                binding.titleText.text = note.instrucao
                binding.subtitleText.text = itemView.context.getString(R.string.bloco_instrucao)
                binding.subtitleText.setTextColor(ThemeUtils.getColorFromAttr(itemView.context, R.attr.collorText))
            }

            if (note.tipo == "conclusao") {
                binding.titleText.text = note.conclusao
                binding.subtitleText.text = itemView.context.getString(R.string.conclusao)
                binding.subtitleText.setTextColor(ThemeUtils.getColorFromAttr(itemView.context, R.attr.collorText))
            }

            if (note.tipo == "pergunta") {
                binding.titleText.text = note.script
                binding.subtitleText.text = itemView.context.getString(R.string.pergunta)
                binding.subtitleText.setTextColor(ThemeUtils.getColorFromAttr(itemView.context, R.attr.collorText))
            }

            if (note.tipo == "resposta") {
                binding.titleText.text = note.script
                binding.subtitleText.text = itemView.context.getString(R.string.resposta_argumento)
                binding.subtitleText.setTextColor(ThemeUtils.getColorFromAttr(itemView.context, R.attr.collorText))
            }

            // Matches any tipo containing "argumento"; the ordinal prefix comes from
            // toNumberString, so a tipo containing "03" is labelled "3ª".
            if (note.tipo?.contains("argumento")!!) {
                binding.titleText.text = note.script
                binding.subtitleText.text = toNumberString(note.tipo!!) + "ª " + itemView.context.getString(R.string.s_argumento_miniatura_label) + ":"
                // A cor of 1 gives a white label and any other value gives black; this is the only
                // branch that does not take the label color from the theme attribute.
                if (note.cor == 1) binding.subtitleText.setTextColor(Color.WHITE)
                else binding.subtitleText.setTextColor(Color.BLACK)
            }

            //whatsapp
            if (note.tipo == "whatsapp") {
                // Button-style items hide every other view and show only the submit button.
                binding.titleText.visibility = View.GONE
                binding.subtitleText.visibility = View.GONE
                binding.submitButton.visibility = View.VISIBLE
                binding.inputLayout.visibility = View.GONE
                binding.content.visibility = View.GONE

                binding.submitButton.text = itemView.context.getString(R.string.textelo)
                binding.submitButton.setBackgroundColor(Color.rgb(25,226,114))

                binding.submitButton.setOnClickListener {
                    try {
                        // context is the application context passed from onBindViewHolder, which
                        // is why FLAG_ACTIVITY_NEW_TASK is set before starting the activity.
                        val pm = context.packageManager

                        val sendIntent = Intent(Intent.ACTION_VIEW)
                        // The greeting string is URL-encoded as UTF-8 so it can sit in the text
                        // query parameter.
                        val url = "https://api.whatsapp.com/send?phone=" + "+5500000000000" + "&text=" + URLEncoder.encode(context.getString(R.string.ola_tudo_bem), "UTF-8")
                        sendIntent.setPackage("com.whatsapp")
                        sendIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        sendIntent.data = Uri.parse(url)
                        // If no installed app in the set package handles the link, the tap does
                        // nothing; any exception is only logged.
                        if (sendIntent.resolveActivity(pm) != null) {
                            context.startActivity(sendIntent)
                        }
                    } catch (e: Exception) {
                        Log.e("ERROR WHATSAPP", e.toString())
                    }
                }
            }

            //comentario
            if (note.tipo == "comentario") {
                binding.titleText.visibility = View.GONE
                binding.subtitleText.visibility = View.GONE
                binding.submitButton.visibility = View.VISIBLE
                binding.inputLayout.visibility = View.GONE
                binding.content.visibility = View.GONE

                binding.submitButton.text = itemView.context.getString(R.string.comentario_professor)

                binding.submitButton.setOnClickListener {
                    // The dialog shows note.comentario and only closes on OK; the adicional branch
                    // builds the same dialog but shows note.script.
                    AlertDialog.Builder(itemView.context)
                            .setTitle(itemView.context.getString(R.string.comentario_professor))
                            .setMessage(note.comentario)
                            .setPositiveButton(itemView.context.getString(android.R.string.ok)) { _, _ ->

                            }
                            .show()

                }
            }

            if (note.tipo == "anotacoes") {

                binding.titleText.visibility = View.GONE
                binding.subtitleText.visibility = View.GONE
                binding.submitButton.visibility = View.VISIBLE
                binding.inputLayout.visibility = View.GONE
                binding.content.visibility = View.GONE

                // Uses the bind context, the application context, so the activity below is started
                // with FLAG_ACTIVITY_NEW_TASK.
                binding.submitButton.text = context.getString(R.string.abrir_anotacoes)

                binding.submitButton.setOnClickListener {

                    val intent = Intent(context, SalComentariosProfActivity::class.java as Class<*>?)
                    // To pass any data to next activity
                    intent.putExtra("aulaid", note.aulakey)
                    // The next activity receives the lesson key and the student question text as
                    // extras aulaid and perguntaid.
                    intent.putExtra("perguntaid", note.perguntaAluno)
                    // start your next activity
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                }
            }

            if (note.tipo == "adicional") {
                binding.titleText.visibility = View.GONE
                binding.subtitleText.visibility = View.GONE
                binding.submitButton.visibility = View.VISIBLE
                binding.inputLayout.visibility = View.GONE
                binding.content.visibility = View.GONE

                binding.submitButton.text = itemView.context.getString(R.string.comentario_professor)
                binding.submitButton.setOnClickListener {
                    AlertDialog.Builder(itemView.context)
                            .setTitle(itemView.context.getString(R.string.comentario_professor))
                            .setMessage(note.script)
                            .setPositiveButton(itemView.context.getString(android.R.string.ok)) { _, _ ->

                            }
                            .show()
                }
            }


            if (note.tipo == "versiculo") {
                binding.titleText.visibility = View.GONE
                binding.subtitleText.visibility = View.GONE
                binding.submitButton.visibility = View.VISIBLE
                binding.inputLayout.visibility = View.GONE
                binding.content.visibility = View.GONE

                // The button label is the verse reference text; the tap passes livro, cap and ver
                // to TextoBiblicoActivity under the extra keys shown.
                binding.submitButton.text = note.script

                binding.submitButton.setOnClickListener {
                    Log.v("TextoBiblico",note.verisculos.toString())
                    // Started from itemView.context, so no new-task flag is added here.
                    val intent = Intent(itemView.context, TextoBiblicoActivity::class.java as Class<*>?)
                    // To pass any data to next activity
                    intent.putExtra("bibleoffline.sal.LIVRO", note.livro)
                    intent.putExtra("bibleoffline.sal.CAP", note.cap)
                    intent.putExtra("bibleoffline.sal.VER", note.ver)
                    // start your next activity
                    itemView.context.startActivity(intent)
                }
            }

            //Mentor
            if (note.tipo == "mentor") {
                binding.titleText.visibility = View.VISIBLE
                binding.subtitleText.visibility = View.VISIBLE
                binding.submitButton.visibility = View.GONE
                binding.inputLayout.visibility = View.GONE

                binding.subtitleText.text = itemView.context.getString(R.string.mentoria)
                binding.subtitleText.setTextColor(ThemeUtils.getColorFromAttr(itemView.context, R.attr.collorText))
                // Cleared first so a recycled card does not show old text while the mentor reply
                // loads.
                binding.titleText.text = ""

                //getting saved Mentor resposta
                val database = FirebaseDatabase.getInstance("https://lessons-db.example/")
                val myRef = database.getReference("")

                // Reads cp/tarefas/<alunokey>/<aulakey>/mentor/<respostakey>/script once; when no
                // reply is stored the title shows the invitation string instead.
                myRef.child("cp").child("tarefas").child(note.alunokey.toString()).child(note.aulakey.toString()).child("mentor").child(note.respostakey.toString()).child("script").addListenerForSingleValueEvent( object : ValueEventListener {

                    override fun onCancelled(error: DatabaseError) {

                    }


                    override fun onDataChange(snapshot: DataSnapshot) {

                        binding.titleText.text = snapshot.getValue(String::class.java) ?: itemView.context.getString(R.string.pergunte_aqui_para_nossos_mentores_maior_sucesso_sera_nossa_recompensa)

                    }


                })

            }

            if (note.tipo == "titulo") {
                // A title item puts its text in the subtitle view and hides the title view.
                binding.subtitleText.text = note.titulo
                binding.subtitleText.setTextColor(ThemeUtils.getColorFromAttr(itemView.context, R.attr.collorText))
                binding.titleText.visibility = View.GONE
            }

            //alternativa a
            if (note.tipo == "a") {
                // The alternative text is parsed as HTML after a bold "a)" prefix, so markup
                // inside note.a is rendered rather than shown literally.
                binding.titleText.text = HtmlCompat.fromHtml("<b>a)</b> " + note.a,HtmlCompat.FROM_HTML_MODE_LEGACY)
                binding.subtitleText.visibility = View.GONE
            }

            //alternativa b
            if (note.tipo == "b") {
                binding.titleText.text = HtmlCompat.fromHtml("<b>b)</b> " + note.b,HtmlCompat.FROM_HTML_MODE_LEGACY)
                binding.subtitleText.visibility = View.GONE
            }

            //alternativa c
            if (note.tipo == "c") {
                binding.titleText.text = HtmlCompat.fromHtml("<b>c)</b> " + note.c,HtmlCompat.FROM_HTML_MODE_LEGACY)
                binding.subtitleText.visibility = View.GONE
            }

            //alternativa d
            if (note.tipo == "d") {
                binding.titleText.text = HtmlCompat.fromHtml("<b>d)</b> " + note.d,HtmlCompat.FROM_HTML_MODE_LEGACY)
                binding.subtitleText.visibility = View.GONE
            }

        }

        // Ordinal of the argument taken from its type key; the last matching number wins, "1" if none matches
        fun toNumberString(mstring: String):String {
            // Starts at "1", so a tipo that contains none of "01" to "16" is labelled as the first
            // argument.
            var number = "1"
            if (mstring.contains("01")) number = "1"
            if (mstring.contains("02")) number = "2"
            if (mstring.contains("03")) number = "3"
            if (mstring.contains("04")) number = "4"
            if (mstring.contains("05")) number = "5"
            if (mstring.contains("06")) number = "6"
            if (mstring.contains("07")) number = "7"
            if (mstring.contains("08")) number = "8"
            if (mstring.contains("09")) number = "9"
            if (mstring.contains("10")) number = "10"
            if (mstring.contains("11")) number = "11"
            if (mstring.contains("12")) number = "12"
            if (mstring.contains("13")) number = "13"
            if (mstring.contains("14")) number = "14"
            if (mstring.contains("15")) number = "15"
            if (mstring.contains("16")) number = "16"
            return number
        }
    }

    /**
     * The item and position are captured when the holder is bound, and the activity must be
     * non-null here because its application context is passed to bind.
     */
    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val note = notes[position]
        holder.binding.card.setOnClickListener { clickListener(note, position, it) }
        // Bind dos dados
        holder.bind(note,activity?.application!!)
    }

    override fun getItemCount() = notes.size

    /**
     * Stores the activity in the context field before inflating, and attachToParent is false
     * because the RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        context = activity
        val binding = CardFormBinding.inflate(LayoutInflater.from(context), parent, false)
        return NoteViewHolder(binding)
    }
}
