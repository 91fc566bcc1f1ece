package colors

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.CoresModel

/**
 * The reader's colour bar: one chip per marker colour (custom ones, the built-in ones, "more"),
 * the chip of the selected verse's colour outlined; a tap hands the colour and its position on.
 */
class CoresAdapter(
    private val cores: List<CoresModel>,
    private val context: Context?,
    private val onClick: (CoresModel?, Int) -> Unit,
) : RecyclerView.Adapter<CoresAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val chip: TextView = view.findViewById(R.id.cor_chip)
    }

    override fun getItemCount(): Int = cores.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.cor_chip, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = cores[position]
        holder.chip.text = if (item.isMore) item.name else ""
        holder.chip.contentDescription = item.name
        holder.chip.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(item.intCor ?: 0)
            if (item.selButton) setStroke(6, Color.BLACK)
        }
        holder.chip.setOnClickListener { onClick(item, holder.bindingAdapterPosition) }
    }
}
