/*
 * Binds each ProModel to an inflated ItemImageCardBinding card and loads its cover through
 * Picasso. Each bind resets whatever a recycled card showed before.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemImageCardBinding
import com.pelnevio.bibleoffline_pt_ra.android.models.ProModel
import com.squareup.picasso.Picasso

/**
 * Lesson/video cards (cover, title, subtitle; a play mark when playImage). A row whose viewAtivo
 * is false shows dimmed; the click still reaches clickListener, which decides.
 */
class CaminhoAdapter(
    private val items: List<ProModel>,
    private val context: Context,
    private val clickListener: (ProModel, Int) -> Unit
) : RecyclerView.Adapter<CaminhoAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemImageCardBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemImageCardBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val b = holder.binding
        b.textTitle.text = item.tituloLabel
        b.textSubtitle.text = item.label
        // A card reused from another row could still have a pending load or an old bitmap.
        // Cancelling the request and clearing the drawable keeps the previous row's cover from
        // showing here.
        if (!item.capaImageURL.isNullOrEmpty()) Picasso.get().load(item.capaImageURL).into(b.imageLeft)
        else { Picasso.get().cancelRequest(b.imageLeft); b.imageLeft.setImageDrawable(null) }
        b.imageRight.visibility = if (item.playImage == true) View.VISIBLE else View.GONE
        // A null viewAtivo counts as active; only an explicit false dims the card to half opacity.
        b.root.alpha = if (item.viewAtivo == false) 0.5f else 1f
        b.root.setOnClickListener { clickListener(item, position) }
    }
}
