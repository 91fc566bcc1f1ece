package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ListItemBinding
import com.pelnevio.bibleoffline_pt_ra.android.models.ProModel
import com.squareup.picasso.Picasso

/** Lesson / video rows: cover image + title; a disabled row (viewAtivo false) is dimmed. */
class CaminhoAdapter(
    private val items: List<ProModel?>,
    private val context: Context,
    private val clickListener: (ProModel, Int) -> Unit
) : RecyclerView.Adapter<CaminhoAdapter.CaminhoViewHolder>() {

    class CaminhoViewHolder(val binding: ListItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CaminhoViewHolder =
        CaminhoViewHolder(ListItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: CaminhoViewHolder, position: Int) {
        val item = items[position] ?: return
        holder.binding.tituloLabel.text = item.tituloLabel
        val url = item.capaImageURL
        if (!url.isNullOrEmpty()) Picasso.get().load(url).into(holder.binding.capaImage)
        else holder.binding.capaImage.setImageDrawable(null)
        holder.binding.root.alpha = if (item.viewAtivo != false) 1f else 0.5f
        holder.binding.content.setOnClickListener { clickListener(item, holder.bindingAdapterPosition) }
    }
}
