/*
 * Lists plain strings in the platform's simple_list_item_1 layout, whose only view is the text1
 * TextView that the holder looks up once.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * One line of text per found item; a tap hands the item and its position to onClick.
 */
class ResultAdapter(
    private val items: List<String>,
    private val context: Context,
    private val onClick: (String, Int) -> Unit
) : RecyclerView.Adapter<ResultAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(android.R.id.text1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = items[position]
        // The item passed is the one bound at this position, while the index is read from the
        // holder at tap time through bindingAdapterPosition.
        holder.itemView.setOnClickListener { onClick(items[position], holder.bindingAdapterPosition) }
    }

    override fun getItemCount(): Int = items.size
}
