/*
 * Shows a fixed list of PerfilModel entries in image_text_row rows and reports each tap to the
 * caller, which decides what the tap does.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.PerfilModel

/** Rows of icon, title and value text; a tap hands the entry and its position to onClick. */
class PerfilAdapter(
    private val items: List<PerfilModel>,
    private val context: Context,
    private val onClick: (PerfilModel, Int) -> Unit
) : RecyclerView.Adapter<PerfilAdapter.Holder>() {

    class Holder(v: View) : RecyclerView.ViewHolder(v) {
        val icon: ImageView = v.findViewById(R.id.imageView1)
        val title: TextView = v.findViewById(R.id.textView1)
        val value: TextView = v.findViewById(R.id.textView2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.image_text_row, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // An imageInt of -1 means no icon. The drawable is cleared so a recycled row does not keep
        // the icon of the entry it showed before.
        if (item.imageInt != -1) holder.icon.setImageResource(item.imageInt)
        else holder.icon.setImageDrawable(null)
        holder.title.text = item.titleLabel
        holder.value.text = item.valueLabel
        // The lambda captures the position given at bind time, so the caller receives the index
        // the row had when it was last bound.
        holder.itemView.setOnClickListener { onClick(item, position) }
    }
}
