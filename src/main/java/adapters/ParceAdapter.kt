/*
 * Lists ModelParce items as checkable rows with an optional section header, and saves each
 * checkbox toggle to the "Options" shared preferences under the key held in the checkbox's tag.
 * Each bind sets the header, name and checked state from the item. It then attaches a click
 * listener that writes the new state and asks BackupManager to schedule a backup, and a row
 * listener that passes the item and position to the callback.
 */
package adapters

import android.app.backup.BackupManager
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CheckItemBinding
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce

class ParceAdapter(
    private val items: List<ModelParce>,
    private val context: Context,
    private val clickListener: (ModelParce, Int) -> Unit
) : RecyclerView.Adapter<ParceAdapter.ParceViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ParceViewHolder {

        val binding =
            CheckItemBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        return ParceViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ParceViewHolder,
        position: Int
    ) {
        val item = items[position]
        // The literal header "NULO" marks a row without a header; any other value is shown.
        // Setting VISIBLE again in the else branch stops a recycled holder from keeping a header
        // that was hidden earlier.
        if (item.header.toString().contentEquals("NULO")) {
            holder.binding.header.visibility = View.GONE
        } else {
            holder.binding.header.visibility = View.VISIBLE
            holder.binding.header.text = item.header.toString()
        }

        holder.binding.textViewBook.text = item.name.toString()

            // A null checkboxClick binds as unchecked.
            holder.binding.checkBox.isChecked = item.checkboxClick ?: false
            // The tag is the preference key. It is read again at click time, so a recycled holder
            // writes to the key of the item it was bound to last.
            holder.binding.checkBox.tag = item.checkboxTAG
            val backupManager = BackupManager(context)
            val preferences = context.getSharedPreferences(
                "Options",
                Context.MODE_PRIVATE
            )
            val editor = preferences?.edit()

            holder.binding.checkBox.setOnClickListener { checkView: View? ->  // Is the view now checked?
                if (holder.binding.checkBox.isChecked) {
                    // A click toggles the box before this listener runs, so isChecked is already
                    // the new state: ticking a box tagged "gn_1" stores gn_1 = true.
                    Log.v("Cliquei", "Cliqui check 1 " + holder.binding.checkBox.tag)
                    editor?.putBoolean(
                        holder.binding.checkBox.tag.toString(),
                        true
                    )
                } else {
                    Log.v("Cliquei", "Cliqui check 2 " + holder.binding.checkBox.tag)
                    editor?.putBoolean(
                        holder.binding.checkBox.tag.toString(),
                        false
                    )
                }
                editor?.apply()
                // dataChanged only tells the backup service that data has changed; the backup
                // itself runs later.
                backupManager.dataChanged()
            }

        holder.binding.rowLayout.setOnClickListener(
            View.OnClickListener { view: View? ->
                clickListener(
                    item,
                    position
                )
            }
        )

        holder.bind(item, items, position)

    }

    class ParceViewHolder(val binding: CheckItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ModelParce, list: List<ModelParce?>?, position: Int) {
            val checkBox = binding.checkBox
            val textViewBook = binding.textViewBook
            val header = binding.header
        }
    }

}
