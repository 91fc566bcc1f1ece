/*
 * Builds a sectioned list of versions to add: language-header rows mixed with version rows that
 * each have an on/off switch. getItemViewType picks the row layout from each model's isHeader
 * flag, and onCreateViewHolder and onBindViewHolder follow that choice. A switch flip by the user
 * writes isChecked back into the model inside dataSet and then passes that model to onItemClick.
 * filterList swaps in a new list and redraws every row.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.comparar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemSwitchBinding
import app.binding.TextItemBinding
import com.pelnevio.bibleoffline_pt_ra.android.models.VersaoModel

class AdicionarVersaoAdapter(
    private var dataSet: ArrayList<VersaoModel>,
    private var context: Context
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type id for version rows; it is also the layout used for any unknown type in
     * onCreateViewHolder.
     */
    private  var ITEM_VIEW_TYPE = 0
    private  val HEADER_VIEW_TYPE = 1
    var onItemClick: ((VersaoModel) -> Unit)? = null

    /**
     * Replaces the list reference rather than copying items, so later switch changes write into
     * the caller's filtered list.
     */
    fun filterList(filterList: ArrayList<VersaoModel>) {
        dataSet = filterList
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    /**
     * Example: a model with isHeader true at position 0 gets HEADER_VIEW_TYPE (1), and
     * onCreateViewHolder inflates TextItemBinding for it.
     */
    override fun getItemViewType(position: Int): Int {
        if (dataSet[position].isHeader) {
            return HEADER_VIEW_TYPE
        } else {
            return ITEM_VIEW_TYPE
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val dataModel = dataSet[position]
        if (viewHolder.getItemViewType() == ITEM_VIEW_TYPE) {
            val itemViewHolder = viewHolder as ItemViewHolder
            itemViewHolder.binding.textTitle.text =
                dataModel.linguaTexto
            itemViewHolder.binding.textSubtitle.text =
                dataModel.linguaCodTexto
            itemViewHolder.binding.switchControl.isChecked =
                dataModel.isChecked
            // A new listener is set on every bind. The isPressed check ignores changes made in
            // code, such as setting isChecked above on a reused row, so only a user tap updates
            // the model and fires onItemClick.
            itemViewHolder.binding.switchControl.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    dataSet[position].isChecked = isChecked
                    onItemClick?.invoke(dataSet[position])
                }
            }
           // Both branches set both views, because a reused holder may still carry the visibility
           // from a different model. Banned-language rows show the icon instead of the switch, so
           // they cannot be toggled.
           if ( dataModel.isLinguaBan) {
               itemViewHolder.binding.switchControl.visibility = View.GONE
               itemViewHolder.binding.imageIcon.visibility = View.VISIBLE
           }else{
               itemViewHolder.binding.switchControl.visibility = View.VISIBLE
               itemViewHolder.binding.imageIcon.visibility = View.GONE
           }

        } else {
            // Header rows only show the language name taken from idioma.
            val headerViewHolder = viewHolder as HeaderViewHolder
            headerViewHolder.binding.messageText.text =
                dataModel.idioma
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_VIEW_TYPE) {
            val binding = ItemSwitchBinding.inflate(
                LayoutInflater.from(context),
                viewGroup, false
            )
            return ItemViewHolder(binding, context)
        } else if (viewType == HEADER_VIEW_TYPE) {
            val binding =
                TextItemBinding.inflate(
                    LayoutInflater.from(context),
                    viewGroup, false
                )
            return HeaderViewHolder(binding, context)
        }
        // Fallback for any view type other than 0 or 1: inflates a version row.
        val binding = ItemSwitchBinding.inflate(
            LayoutInflater.from(context),
            viewGroup, false
        )
        return ItemViewHolder(binding, context)
    }


    class ItemViewHolder(val binding: ItemSwitchBinding, var context: Context) :
        RecyclerView.ViewHolder(binding.root)

    class HeaderViewHolder(val binding: TextItemBinding, var context: Context) :
        RecyclerView.ViewHolder(binding.root)
}
