package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ListItemBinding
import com.pelnevio.bibleoffline_pt_ra.android.models.PerfilModel

/** Rows of icon + title (profile menu, podcast links); a click hands the item and its position on. */
class PerfilAdapter(
    private val items: List<PerfilModel>,
    private val context: Context,
    private val clickListener: (PerfilModel, Int) -> Unit
) : RecyclerView.Adapter<PerfilAdapter.PerfilViewHolder>() {

    class PerfilViewHolder(val binding: ListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PerfilViewHolder =
        PerfilViewHolder(ListItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: PerfilViewHolder, position: Int) {
        val item = items[position]
        if (item.imageInt > 0) holder.binding.capaImage.setImageResource(item.imageInt)
        else holder.binding.capaImage.setImageDrawable(null)
        holder.binding.tituloLabel.text = item.titleLabel
        holder.binding.content.setOnClickListener { clickListener(item, holder.bindingAdapterPosition) }
    }
}
