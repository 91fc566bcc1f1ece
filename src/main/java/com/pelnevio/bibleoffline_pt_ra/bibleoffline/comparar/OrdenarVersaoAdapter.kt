/*
 * Shows an ordered list of chosen versions, with a tap handler for each row and a remove icon. The
 * list is held by an AsyncListDiffer, so callers push new lists through differ and the diff
 * decides which rows change. getActualItens returns a copy of the current order, so callers can
 * rearrange it and submit it again. The click handlers are set through the two setter methods and
 * are read when a row is tapped.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.comparar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.ImageTextRowBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.VersaoModel

class OrdenarVersaoAdapter :
    RecyclerView.Adapter<OrdenarVersaoAdapter.OrdenarVersaoViewHolder>() {

    private var onItemClickListener: ((VersaoModel) -> Unit)? = null
    private var onRemoveItemClickListener: ((VersaoModel) -> Unit)? = null

    fun setOnItemClickListener(listener: (VersaoModel) -> Unit) {
        onItemClickListener = listener
    }

    fun setOnRemoveItemClickListener(listener: (VersaoModel) -> Unit) {
        onRemoveItemClickListener = listener
    }

    /**
     * Two entries count as the same row when linguaCod matches. Their contents count as the same
     * only when equals holds. Changing any other field therefore rebinds the row instead of moving
     * or recreating it.
     */
    private val differCallBack = object : DiffUtil.ItemCallback<VersaoModel>() {
        override fun areItemsTheSame(oldItem: VersaoModel, newItem: VersaoModel): Boolean {
            return oldItem.linguaCod == newItem.linguaCod
        }

        override fun areContentsTheSame(oldItem: VersaoModel, newItem: VersaoModel): Boolean {
            return oldItem == newItem
        }
    }

    /**
     * Holds the current list. getItemCount and onBindViewHolder read differ.currentList, so
     * content must be changed through the differ's submitList, not by editing items directly.
     */
    val differ = AsyncListDiffer(this,differCallBack)


    /**
     * toMutableList makes a new list, so reordering the result does not change the list the differ
     * holds.
     */
    fun getActualItens(): List<VersaoModel> {
        return differ.currentList.toMutableList()
    }

    inner class OrdenarVersaoViewHolder(private val itemViewBinding: ImageTextRowBinding) :
        RecyclerView.ViewHolder(itemViewBinding.root) {
        fun bindView(movieItem: VersaoModel) {
            itemViewBinding.run {
                textView1.text = movieItem.linguaCodTexto
                textView2.text = movieItem.linguaTexto
           // Banned-language rows hide both icons and clear the handlers. A reused holder would
           // otherwise keep the listeners bound to its previous model.
           if(movieItem.isLinguaBan){
               imageView1.visibility = View.INVISIBLE
               imageView2.visibility = View.INVISIBLE
               root.setOnClickListener(null)
               imageView2.setOnClickListener(null)
           }
               else{
                   imageView1.visibility = View.VISIBLE
                   imageView2.visibility = View.VISIBLE
                root.setOnClickListener {
                    this@OrdenarVersaoAdapter.onItemClickListener?.invoke(
                        movieItem
                    )
                }
                // The second image is the remove control. It passes this row's model to the remove
                // callback.
                imageView2.setOnClickListener {
                    this@OrdenarVersaoAdapter.onRemoveItemClickListener?.invoke(
                        movieItem
                    )
                }
            }
            }
        }
    }

    override fun getItemCount(): Int {
        return differ.currentList.size
    }

    override fun onBindViewHolder(holder: OrdenarVersaoViewHolder, position: Int) {
        // The element is non-null in the declared type, so !! only asserts what the list already
        // guarantees.
        holder.bindView(differ.currentList[position]!!)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrdenarVersaoViewHolder {
        val itemViewBinding: ImageTextRowBinding = ImageTextRowBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return OrdenarVersaoViewHolder(itemViewBinding)
    }

}
