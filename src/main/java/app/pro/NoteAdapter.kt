/*
 * Renders a lesson as a list of cards, one per GepModel, where the tipo string decides how each
 * card looks and acts. Cards can show labelled text, a video thumbnail, buttons that open dialogs,
 * other activities or an external chat, or an answer field kept in sync with Firebase Realtime
 * Database. onCreateViewHolder inflates a card, and onBindViewHolder wires the card tap to the
 * caller's listener and calls NoteViewHolder.bind. bind first resets the shared views and then
 * runs every tipo test in turn. For perguntaAluno it reads the stored answer once and writes edits
 * back to the same node.
 */
package app.pro

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.InputType
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.adapters2.ThemeUtils
import app.binding.CardFormBinding
import com.google.android.youtube.player.YouTubeIntents
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.GepModel
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.SalComentariosProfActivity
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal.TextoBiblicoActivity
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.squareup.picasso.Picasso
import java.net.URLEncoder

/**
 * activity may be null at construction, but onBindViewHolder needs it to be non-null because it
 * passes the activity's application to bind as the context.
 */
class NoteAdapter(private val notes: List<GepModel>, private val activity: FragmentActivity?, private val clickListener: (GepModel, Int) -> Unit
) : RecyclerView.Adapter<NoteAdapter.NoteViewHolder>(){

    private var context: Context? = null

    class NoteViewHolder(val binding: CardFormBinding) :
        RecyclerView.ViewHolder(binding.root) {
        // The item this holder was last bound to
        private var boundNote: GepModel? = null
        /**
         * Holds the text last loaded into or saved from the answer field. Because it belongs to
         * the holder, after a rebind it refers to whichever perguntaAluno item was bound most
         * recently.
         */
        var answer = ""
        /**
         * The context parameter is the application passed in by onBindViewHolder, and only the
         * whatsapp and anotacoes branches use it; the other branches use itemView.context. The
         * branches are separate ifs rather than else-ifs, so every test runs on each bind, and a
         * tipo that matches none of them keeps only the reset state.
         */
        fun bind(note: GepModel, context: Context) {

            val titleText = binding.titleText
            val subtitleText = binding.subtitleText
            val submitButton = binding.submitButton
            val inputLayout = binding.inputLayout
            val verText = binding.inputField
            val content = binding.content
            val img = binding.leadingImage

            // This is set before the asynchronous read starts, so the read's callbacks can check
            // whether the holder still shows this note.
            boundNote = note
            // The holder is reused across item types, so these views are reset before each
            // type sets its own state.
            titleText.visibility = android.view.View.VISIBLE
            subtitleText.visibility = android.view.View.VISIBLE
            submitButton.visibility = android.view.View.GONE
            inputLayout.visibility = android.view.View.GONE
            content.visibility = android.view.View.GONE
            content.setOnClickListener(null)
            // A perguntaAluno card shows the question as its title and an editable answer field
            // beneath it, backed by one database node.
            if(note.tipo=="perguntaAluno"){
                titleText.visibility = android.view.View.VISIBLE
                subtitleText.visibility = android.view.View.VISIBLE
                submitButton.visibility = android.view.View.GONE
                inputLayout.visibility = android.view.View.VISIBLE
                subtitleText.text = itemView.context.getString(R.string.pergunta)
                subtitleText.setTextColor(
                    ThemeUtils.getColorFromAttr(itemView.context, R.attr.subtitleColor))
                titleText.text = note.perguntaAluno
                inputLayout.hint = itemView.context.getString(R.string.respostadoaluno)
                // Plain text input with Done as the IME action gives the keyboard a Done key, and
                // the listener below turns that key into a save.
                verText.imeOptions = EditorInfo.IME_ACTION_DONE
                verText.setRawInputType(InputType.TYPE_CLASS_TEXT)
                verText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
                    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                        // Done writes the current text even when it is empty or unchanged, unlike
                        // the focus-loss path below.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            val database = FirebaseDatabase.getInstance("https://notes-db.example/")
                            val myRef = database.getReference("")

                            // The answer path is
                            // gep/tarefas/<alunokey>/<aulakey>/respostas/<respostakey>/script. If
                            // a key is null, toString() turns it into the child name "null". No
                            // completion listener is attached, so the snackbar appears before the
                            // write is confirmed.
                            myRef.child("gep")
                                .child("tarefas")
                                .child(note.alunokey.toString())
                                .child(note.aulakey.toString())
                                .child("respostas")
                                .child(note.respostakey.toString())
                                .child("script")
                                .setValue(verText.text.toString())
                            Snackbar.make(verText.rootView, itemView.context.getString(R.string.answer_saved), Snackbar.LENGTH_LONG).show()
                            answer = verText.text.toString()
                        }
                        // Returning false leaves the action unconsumed, so the editor's default
                        // Done handling still runs.
                        return false
                    }
                })
                verText.setOnFocusChangeListener { v: View?, hasFocus: Boolean ->
                    if (!hasFocus) {
                        // Focus loss saves only when the field is not empty and the text differs
                        // from the answer last read from the database or saved.
                        if (verText.text!!.length >= 1) {
                            // For example, if answer is "abc" and the field holds "abcd", losing
                            // focus saves and sets answer to "abcd". Losing focus again while the
                            // field still holds "abcd" writes nothing.
                            if (!answer.contentEquals(verText.text.toString())) {
                                val database = FirebaseDatabase.getInstance("https://notes-db.example/")
                                val myRef = database.getReference("")

                                myRef.child("gep")
                                    .child("tarefas")
                                    .child(note.alunokey.toString())
                                    .child(note.aulakey.toString())
                                    .child("respostas")
                                    .child(note.respostakey.toString())
                                    .child("script")
                                    .setValue(verText.text.toString())
                                Snackbar.make(
                                    verText.rootView,
                                    itemView.context.getString(R.string.answer_saved),
                                    Snackbar.LENGTH_LONG
                                ).show()
                                answer = verText.text.toString()
                            }
                        }
                    }
                }
                // This is the same node as the two writes above, and it is read on every bind of
                // this type.
                val database = FirebaseDatabase.getInstance("https://notes-db.example/")
                val myRef = database.getReference("")

                val myNode = myRef.child("gep")
                    .child("tarefas")
                    .child(note.alunokey.toString())
                    .child(note.aulakey.toString())
                    .child("respostas")
                    .child(note.respostakey.toString())
                    .child("script")

                // The stored answer is read once per bind, and later changes in the database do
                // not reach the field. A failed read clears the field and answer.
                myNode.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(dataSnapshot: DataSnapshot) {
                        // The reference comparison drops a result that arrives after the holder
                        // has been rebound to a different item, for example after scrolling, so an
                        // answer never lands on the wrong card.
                        if (boundNote !== note) return
                        // getValue returns null when the node has no data, which leaves the field
                        // empty and sets answer to an empty string.
                        verText.setText(dataSnapshot.getValue(String::class.java))
                        answer = verText.text.toString()
                    }

                    override fun onCancelled(databaseError: DatabaseError) {
                        if (boundNote !== note) return
                        verText.setText(null)
                        answer = ""
                    }
                })

            }
            // A video card needs a non-null imagem holding the video id. When imagem is null the
            // branch is skipped and the card keeps its reset state, and an empty imagem keeps the
            // thumbnail area hidden.
            if(note.tipo == "video"){
                if(note.imagem!=null){
                    subtitleText.text = itemView.context.getString(R.string.video)
                    subtitleText.setTextColor(
                        ThemeUtils.getColorFromAttr(itemView.context, R.attr.subtitleColor)
                    )
                    titleText.visibility = android.view.View.GONE
                    subtitleText.visibility = android.view.View.VISIBLE
                    submitButton.visibility = android.view.View.GONE
                    inputLayout.visibility = android.view.View.GONE
                    if (note.imagem!!.length >= 1) {
                        content.visibility = android.view.View.VISIBLE
                        // The thumbnail URL is built from the video id, and Picasso loads it into
                        // the leading image asynchronously.
                        Picasso.get()
                            .load("https://img.youtube.com/vi/" + note.imagem.toString() + "/0.jpg")
                            .into(img)
                        // The tap first tries the YouTube app intent. If no activity can handle
                        // it, ActivityNotFoundException sends the short video link to
                        // ThemeUtils.openLink instead.
                        content.setOnClickListener {
                            val myIntent = YouTubeIntents.createPlayVideoIntent(
                                itemView.context,
                                note.imagem.toString()
                            )
                            try {
                                itemView.context.startActivity(myIntent)
                            } catch (ex: ActivityNotFoundException) {
                                ThemeUtils.openLink(
                                    itemView.context,
                                    "https://youtu.be/" + note.imagem.toString(),
                                    itemView.context.getString(R.string.watch_youtube_video)
                                )
                            }
                        }
                    }else{
                        content.visibility = android.view.View.GONE
                    }

                }

            }

            // objetivo, instrucao and conclusao show their own field, while pergunta and resposta
            // show script. Each appears under a localized label in the subtitleColor theme
            // attribute.
            if(note.tipo == "objetivo"){
                titleText.text = note.objetivo
                subtitleText.text=itemView.context.getString(R.string.objetivo)
                subtitleText.setTextColor(ThemeUtils.getColorFromAttr(
                    itemView.context
                    , R.attr.subtitleColor))

            }
            if(note.tipo == "instrucao"){
                titleText.text = note.instrucao
                subtitleText.text=itemView.context.getString(R.string.instrucao)
                subtitleText.setTextColor(ThemeUtils.getColorFromAttr(
                    itemView.context
                    , R.attr.subtitleColor))

            }
            if(note.tipo == "conclusao"){
                titleText.text = note.conclusao
                subtitleText.text=itemView.context.getString(R.string.conclusao)
                subtitleText.setTextColor(ThemeUtils.getColorFromAttr(
                    itemView.context
                    , R.attr.subtitleColor))
            }
            if(note.tipo == "pergunta"){
                titleText.text = note.script
                subtitleText.text=itemView.context.getString(R.string.pergunta)
                subtitleText.setTextColor(ThemeUtils.getColorFromAttr(
                    itemView.context
                    , R.attr.subtitleColor))
            }
            if(note.tipo == "resposta"){
                titleText.text = note.script
                subtitleText.text=itemView.context.getString(R.string.answer)
                subtitleText.setTextColor(ThemeUtils.getColorFromAttr(
                    itemView.context
                    , R.attr.subtitleColor))
            }
            // This matches any tipo that contains argumento, such as argumento03. The !! throws if
            // tipo is null, so tipo must be set before this line runs.
            if(note.tipo!!.contains("argumento")){
                titleText.text = note.script
                // Example: tipo argumento03 gives ordinal "3", so the label is "3ª " followed by
                // the favor string and a colon.
                subtitleText.text=ordinal(note.tipo.toString())+"ª "+itemView.context.getString(R.string.favor)+":"
                // A cor of 1 selects white label text, and any other value selects black.
                if(note.cor==1){
                    subtitleText.setTextColor(Color.WHITE)
                }else{
                    subtitleText.setTextColor(Color.BLACK)
                }
            }


            // The whatsapp card hides every view except a button that opens an external chat with
            // a prefilled help message.
            if(note.tipo == "whatsapp"){
                titleText.visibility = android.view.View.GONE
                subtitleText.visibility = android.view.View.GONE
                submitButton.visibility = android.view.View.VISIBLE
                inputLayout.visibility = android.view.View.GONE
                content.visibility = android.view.View.GONE
                submitButton.text = itemView.context.getString(R.string.chat)
                submitButton.setBackgroundColor(Color.rgb(25,226,114))
                submitButton.setOnClickListener {
                    try
                    {
                        // This uses the context passed to bind, which is the application rather
                        // than an activity, so FLAG_ACTIVITY_NEW_TASK is added below.
                        val mPackageManager = context.getPackageManager()
                        val mIntent = Intent(
                            Intent.ACTION_VIEW
                        )
                        // The help text is URL-encoded as UTF-8 so that spaces and accented
                        // characters survive in the query string.
                        val mStringUrl: String =
                            "https://api.whatsapp.com/send?phone=+0000000000&text=" + URLEncoder.encode(
                                context.getString(R.string.helpwithappwhatsapp), "UTF-8"
                            )
                        // Fixing the package means only that app can handle the intent. If
                        // resolveActivity finds no handler, the tap does nothing and shows no
                        // message.
                        mIntent.setPackage("com.whatsapp")
                        mIntent.setData(Uri.parse(mStringUrl))
                        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        if (mIntent.resolveActivity(mPackageManager) != null)
                        {
                            context.startActivity(mIntent)
                        }
                    }
                    catch (e: Exception)
                    {
                        // Any exception from building or starting the intent is logged, and the UI
                        // is left unchanged.
                        Log.e(
                            "ERROR WHATSAPP",
                            e.toString()
                        )
                    }
                }
            }
            // The OK button has an empty handler, and the dialog still closes because AlertDialog
            // buttons dismiss it by default.
            if(note.tipo == "comentario"){
                titleText.visibility = android.view.View.GONE
                subtitleText.visibility = android.view.View.GONE
                submitButton.visibility = android.view.View.VISIBLE
                inputLayout.visibility = android.view.View.GONE
                content.visibility = android.view.View.GONE
                submitButton.text = itemView.context.getString(R.string.comentario)
                submitButton.setOnClickListener{
                    val dialogBuilder: AlertDialog.Builder =
                        AlertDialog.Builder(itemView.context)
                    dialogBuilder.setTitle(itemView.context.getString(R.string.comentario))
                        .setMessage(note.comentario)
                        .setPositiveButton(itemView.context.getString(android.R.string.ok)) { _, _ ->
                        }
                    dialogBuilder.show()
                }
            }
            // The anotacoes card opens SalComentariosProfActivity for this lesson. NEW_TASK is
            // required because the context here is the application, not an activity.
            if(note.tipo == "anotacoes"){
                titleText.visibility = android.view.View.GONE
                subtitleText.visibility = android.view.View.GONE
                submitButton.visibility = android.view.View.VISIBLE
                inputLayout.visibility = android.view.View.GONE
                content.visibility = android.view.View.GONE
                submitButton.text = context.getString(R.string.anotar)
                submitButton.setOnClickListener{
                    val in3 = Intent(
                        context, SalComentariosProfActivity::class.java
                    )
                    // The extras carry aulakey as aulaid and the question text perguntaAluno as
                    // perguntaid.
                    in3.putExtra("aulaid", note.aulakey)
                    in3.putExtra("perguntaid", note.perguntaAluno)
                    in3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(in3)
                }
            }
            // This works like comentario, but the dialog shows script instead of comentario.
            if(note.tipo == "adicional"){
                titleText.visibility = android.view.View.GONE
                subtitleText.visibility = android.view.View.GONE
                submitButton.visibility = android.view.View.VISIBLE
                inputLayout.visibility = android.view.View.GONE
                content.visibility = android.view.View.GONE
                submitButton.text = itemView.context.getString(R.string.comentario)
                submitButton.setOnClickListener{
                    val dialogBuilder: AlertDialog.Builder =
                        AlertDialog.Builder(itemView.context)
                    dialogBuilder.setTitle(itemView.context.getString(R.string.comentario))
                        .setMessage(note.script)
                        .setPositiveButton(itemView.context.getString(android.R.string.ok)) { _, _ ->
                        }
                    dialogBuilder.show()
                }
            }
            // The button label is script. The tap opens TextoBiblicoActivity with livro, cap and
            // ver as book, chapter and verse extras. It starts from itemView.context, which comes
            // from the activity inflater, so no NEW_TASK flag is added.
            if(note.tipo == "versiculo"){
                titleText.visibility = android.view.View.GONE
                subtitleText.visibility = android.view.View.GONE
                submitButton.visibility = android.view.View.VISIBLE
                inputLayout.visibility = android.view.View.GONE
                content.visibility = android.view.View.GONE
                submitButton.text = note.script
                submitButton.setOnClickListener{
                    // verisculos is only logged, and the intent uses livro, cap and ver.
                    Log.v("TextoBiblico", note.verisculos.toString())
                    val in3 = Intent(
                        itemView.context, TextoBiblicoActivity::class.java)
                    in3.putExtra("bibleoffline.sal.LIVRO", note.livro)
                    in3.putExtra("bibleoffline.sal.CAP", note.cap)
                    in3.putExtra("bibleoffline.sal.VER", note.ver)
                    itemView.context.startActivity(in3)
                }
            }
        }
        /**
         * Returns the number carried by a two-digit code from 01 to 16. Every test runs and the
         * last match wins, and "1" is returned when none match. For example, argumento12 gives
         * "12", argumento07 gives "7", and argumento with no digits gives "1".
         */
        fun ordinal(mstring: String):String{
            var texto = "1"
            if(mstring.contains("01")){
                texto = "1"
            }
            if(mstring.contains("02")){
                texto = "2"
            }
            if(mstring.contains("03")){
                texto = "3"
            }
            if(mstring.contains("04")){
                texto = "4"
            }
            if(mstring.contains("05")){
                texto = "5"
            }
            if(mstring.contains("06")){
                texto = "6"
            }
            if(mstring.contains("07")){
                texto = "7"
            }
            if(mstring.contains("08")){
                texto = "8"
            }
            if(mstring.contains("09")){
                texto = "9"
            }
            if(mstring.contains("10")){
                texto = "10"
            }
            if(mstring.contains("11")){
                texto = "11"
            }
            if(mstring.contains("12")){
                texto = "12"
            }
            if(mstring.contains("13")){
                texto = "13"
            }
            if(mstring.contains("14")){
                texto = "14"
            }
            if(mstring.contains("15")){
                texto = "15"
            }
            if(mstring.contains("16")){
                texto = "16"
            }
            return texto
        }
    }

    /**
     * The card tap is wired here rather than in bind, and the position it reports is the one
     * captured at this bind.
     */
    override fun onBindViewHolder(holder: NoteViewHolder, position: Int) {
        val itemViewModel = notes[position]
        holder.binding.card.setOnClickListener{clickListener(itemViewModel, position)}
        // The !! throws if activity is null, and the application becomes bind's context parameter.
        holder.bind(itemViewModel, activity?.application!!)
    }

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NoteViewHolder {
        // This stores activity in the adapter's context field each time a holder is created.
        context = activity
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        val binding = CardFormBinding.inflate(LayoutInflater.from(activity), parent, false)
        return NoteViewHolder(binding)
    }
}
