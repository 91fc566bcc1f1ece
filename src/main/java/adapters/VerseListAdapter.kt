/*
 * Turns the reader's ModelVerses list into verse_row rows; five flags on each model decide whether
 * a row is a verse or a closing row. Verse rows forward click, long-click and touch to the
 * listener given to setClickListener. The read row's button flips the chapter's read state, saves
 * it in the "Options" preferences, recounts the book's read chapters and, when marking, opens
 * CheckViewActivity. All rows share one holder type, so each bind resets the colours and listeners
 * a previous row may have left.
 */
package adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapters2.ThemeUtils
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelVerses
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.CheckViewActivity

/**
 * The reader's verse rows: heading, verse text (with its number), colour and font from the
 * ModelVerses the reader builds; the closing rows (copyright, audio copyright, offer) show their text,
 * the read row its "mark as read" button.
 */
class VerseListAdapter(private val verses: List<ModelVerses>?, private val context: Context) :
    RecyclerView.Adapter<VerseListAdapter.ViewHolder>() {

    /**
     * Each call receives the adapter position of the verse and the verse's TextView.
     */
    interface VerseClickListener {
        fun onItemClick(position: Int, view: View)
        fun onItemLongClick(position: Int, view: View)
        fun onItemTouch(position: Int, view: View, event: MotionEvent)
    }

    private var clickListener: VerseClickListener? = null

    fun setClickListener(listener: VerseClickListener) {
        clickListener = listener
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titulo: TextView = view.findViewById(R.id.verse_title)
        val texto: TextView = view.findViewById(R.id.verse_text)
        /**
         * These colours are captured once per holder, before any marker colour is applied. A verse
         * without its own text colour, or a closing row, can then return to the layout's colours.
         */
        val defaultTextColors = texto.textColors
        val read: Button = view.findViewById(R.id.read)
    }

    override fun getItemCount(): Int = verses?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.verse_row, parent, false))

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val m = verses!![position]
        // Any one of the five flags makes this a closing row, which gets no heading, no marker
        // colours and no listeners.
        val isVerse = !(m.read || m.copyright || m.audiocopy || m.nvt || m.publicidade)
        val heading = if (isVerse && !m.titulo.isNullOrEmpty()) m.titulo else null
        holder.titulo.visibility = if (heading != null) View.VISIBLE else View.GONE
        holder.titulo.text = heading?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }
        // A verse shows notiHTML when it is set, else textoHTML; closing rows always take
        // textoHTML. A null text hides the view.
        val text = if (isVerse) m.notiHTML ?: m.textoHTML else m.textoHTML
        holder.texto.text = text
        holder.texto.visibility = if (text == null || (isVerse && m.visibilidade != View.VISIBLE)) View.GONE else View.VISIBLE
        // A size of 0 or below keeps the views' current size; otherwise heading and text get the
        // same size in sp.
        m.fonte?.let { if (it > 0) { holder.texto.setTextSize(TypedValue.COMPLEX_UNIT_SP, it); holder.titulo.setTextSize(TypedValue.COMPLEX_UNIT_SP, it) } }
        m.tyfontes?.let { holder.texto.typeface = it }
        holder.read.visibility = if (m.read) View.VISIBLE else View.GONE
        holder.read.setText(if (m.readchapter == true) R.string.button_read_marked else R.string.button_read)
        holder.read.setOnClickListener { onReadButtonClick(m, holder.read) }
        if (isVerse) {
            holder.texto.setBackgroundColor(m.getBookmarkBack ?: 0)
            m.getTextColor?.let { holder.texto.setTextColor(it) } ?: holder.texto.setTextColor(holder.defaultTextColors)
            holder.texto.setOnClickListener { v -> clickListener?.onItemClick(holder.bindingAdapterPosition, v) }
            // Returning true consumes the long press, so no click follows it.
            holder.texto.setOnLongClickListener { v -> clickListener?.onItemLongClick(holder.bindingAdapterPosition, v); true }
            // Returning false leaves the touch unconsumed, so the click and long-click handling
            // still receive it.
            holder.texto.setOnTouchListener { v, e -> clickListener?.onItemTouch(holder.bindingAdapterPosition, v, e); false }
        } else {
            holder.texto.setBackgroundColor(Color.TRANSPARENT)
            holder.texto.setTextColor(holder.defaultTextColors)
            // A recycled verse holder keeps its listeners, so closing rows clear them explicitly.
            holder.texto.setOnClickListener(null)
            holder.texto.setOnLongClickListener(null)
            holder.texto.setOnTouchListener(null)
        }
    }

    /**
     * As the split reader's read button: toggles the chapter's read key, recounts every
     * "read_<book>_<n>" of the book into its total key and, when marked, opens the confirmation.
     */
    private fun onReadButtonClick(m: ModelVerses, button: Button) {
        val prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE)
        // A null readchapter counts as unread, so the first press marks the chapter.
        m.readchapter = m.readchapter != true
        button.setText(if (m.readchapter == true) R.string.button_read_marked else R.string.button_read)
        prefs.edit().putBoolean(m.readkey, m.readchapter!!).commit()
        // For a 50-chapter book, the keys read_<livro>_1 to read_<livro>_50 are checked and the
        // true ones counted.
        val readTotals = (1..ThemeUtils.getChapterCount(m.livro)).count { prefs.getBoolean("read_" + m.livro + "_" + it, false) }
        prefs.edit().putInt(m.readtotalkey, readTotals).commit()
        // The extras give the confirmation screen the book's name in the version's language, the
        // chapter and the new total.
        if (m.readchapter == true) context.startActivity(Intent(context, CheckViewActivity::class.java)
            .putExtra("livro", ThemeUtils.getBookNames(m.linguaBan, context)[ThemeUtils.getBookIndex(m.livro)])
            .putExtra("cap", m.cap).putExtra("readtotal", readTotals))
    }
}
