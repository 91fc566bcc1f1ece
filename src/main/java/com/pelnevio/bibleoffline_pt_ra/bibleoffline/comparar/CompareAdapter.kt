/*
 * Shows one card per compared verse, with language code, language name, verse text and a reference
 * title. It reads from a fixed dataSet and reports card taps through onItemClick.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.comparar

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemCardTextBinding
import com.pelnevio.bibleoffline_pt_ra.android.models.CompareModel

class CompareAdapter(
    private val dataSet: ArrayList<CompareModel>,
    private var context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClick: ((CompareModel) -> Unit)? = null
    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val itemViewHolder = viewHolder as CompareViewHolder
        val dataModel = dataSet[position]

        itemViewHolder.binding.textBody.text = dataModel.linguaCod
        itemViewHolder.binding.textFooter.text = dataModel.linguaTexto
        itemViewHolder.binding.textDate.text = dataModel.texto
        // Builds the reference from book, chapter and verse. Example: livrotexto "João", cap 3,
        // ver 16 gives "João 3:16".
        itemViewHolder.binding.textTitle.text = ("${dataModel.livrotexto} ${dataModel.cap}:${dataModel.ver}")
        // The listener is replaced on each bind, so a reused card reports the model at its newly
        // bound position.
        viewHolder.binding.cardView.setOnClickListener {
            onItemClick?.invoke(dataSet[position])
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): CompareViewHolder {
        val binding = ItemCardTextBinding.inflate(
            LayoutInflater.from(context),
            viewGroup, false
        )
        return CompareViewHolder(binding, context)
    }

    class CompareViewHolder(val binding: ItemCardTextBinding, var context: Context) :
        RecyclerView.ViewHolder(binding.root)
}
