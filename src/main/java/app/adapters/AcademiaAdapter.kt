/*
 * Shows the academy courses in layout_destaque cards, using that layout's title and author views
 * for each course's title and subtitle.
 */
package app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.PlanoModel.AcademiaModel

/** The academy's courses as cards (title and subtitle); a tap hands the course to onOpen. */
class AcademiaAdapter(
    private val items: List<AcademiaModel>,
    private val context: Context,
    private val onOpen: (AcademiaModel?, Int) -> Unit
) : RecyclerView.Adapter<AcademiaAdapter.Holder>() {

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.destaque_title)
        val subtitle: TextView = v.findViewById(R.id.destaque_author)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.layout_destaque, parent, false))

    override fun getItemCount() = items.size

    /**
     * Each row's id is its position, so ids are unique but follow the row's place, not the course.
     * RecyclerView reads them only when stable ids are enabled.
     */
    override fun getItemId(position: Int) = position.toLong()

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle
        // onOpen accepts a nullable course, but here it always receives the bound item together
        // with its bind-time position.
        holder.itemView.setOnClickListener { onOpen(item, position) }
    }
}
