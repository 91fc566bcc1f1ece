/*
 * Shows a list of SalMainModel items as rows, each with a vector icon and a title, with the icon
 * tinted by a color taken from the current theme. onBindViewHolder attaches a tap handler on the
 * row's content view that passes the item and its position to the clickListener. It then calls
 * bind, which fills in the icon and the label.
 */
package app.pro

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import app.adapters2.ThemeUtils

import app.binding.ListItemBinding

import com.pelnevio.bibleoffline_pt_ra.android.models.SalMainModel

class SalAdapter(
    private val notes: List<SalMainModel>,
    private val context: Context,
    private val clickListener: (SalMainModel, Int) -> Unit
) : RecyclerView.Adapter<SalAdapter.SalViewHolder>() {

    class SalViewHolder(val binding: ListItemBinding):RecyclerView.ViewHolder(binding.root){
        fun bind(note: SalMainModel) {
            val label:TextView = binding.tituloLabel
            val image:ImageView = binding.capaImage

            val res = itemView.context.resources
            val theme = itemView.context.theme

            // A null image id clears the icon, so a recycled row does not show the previous item's
            // drawable. VectorDrawableCompat.create can also return null, which clears the icon as
            // well.
            image.setImageDrawable(
                if (note.getImageInt() !=null){
                    VectorDrawableCompat.create(res, note.getImageInt() !!, theme)
                }else null
            )
            // Tint the icon with a color resolved from a theme attribute.
            image.setColorFilter(
                ThemeUtils.getColorFromAttr(itemView.context, app.R.attr.colorAccent),
                PorterDuff.Mode.SRC_IN
            )
            label.text=note.getTitleLabel()
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SalViewHolder {
        val binding = ListItemBinding.inflate(LayoutInflater.from(context), parent, false)
        return SalViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onBindViewHolder(holder: SalViewHolder, position: Int) {
        val note = notes[position]
        // The handler is replaced on every bind, so a recycled holder always reports the item it
        // currently shows.
        holder.binding.content.setOnClickListener { itemView -> onItemClick(note, position, itemView) }

        holder.bind(note)
    }

    private fun onItemClick(note: SalMainModel, position: Int, itemView: View) {
        clickListener(note, position)
    }
}
