/*
 * Shows ModelParce items as contact rows with a title, a description taken from titulobtn and an
 * image fetched over the network, and reports row taps with the item and its position. The list is
 * set at construction and can be replaced through setContacts, which redraws every row.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ContactItemBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce
import com.squareup.picasso.Picasso
import app.adapters2.ThemeUtils.getMediaBaseUrl

class ContactAdapter(
    items: List<ModelParce>,
    private val context: Context,
    private val clickListener: (ModelParce, Int) -> Unit
) : RecyclerView.Adapter<ContactAdapter.ContactViewHolder>() {

    /**
     * Assigned in the init block, so it holds a list before RecyclerView first calls getItemCount.
     */
    private var contacts: List<ModelParce>
    override fun getItemCount(): Int {
        return contacts.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ContactViewHolder {

        val binding =
            ContactItemBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        return ContactViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ContactViewHolder,
        position: Int
    ) {
        val item = contacts[position]
        // The image is loaded from getMediaBaseUrl() + "/drawable/" + namecod + ".jpg". The same drawable
        // is shown while it loads and if it fails.
        holder.binding.stringTitulo.text = item.title.toString()
        holder.binding.stringDescricao.text = item.titulobtn.toString()
        // R.drawable.contact_placeholder: placeholder drawable
        Picasso.get()
            .load(getMediaBaseUrl() + "/drawable/" + item.namecod + ".jpg")
            .placeholder(R.drawable.contact_placeholder)
            .error(R.drawable.contact_placeholder)
            .into(holder.binding.imageFundo)
        // The position is the one at bind time; after setContacts triggers a rebind, the new
        // listeners carry the new items and positions.
        holder.binding.rowLayout.setOnClickListener(
            View.OnClickListener { view: View? ->
                clickListener(
                    item,
                    position
                )
            }
        )

        holder.bind(item, contacts, position)

    }

    /**
     * The adapter keeps the passed list itself rather than a copy, so later changes to that list
     * reach the screen only after another notify call. notifyDataSetChanged rebinds all visible
     * rows because no finer change information is given.
     */
    fun setContacts(contactListModels: List<ModelParce>) {
        contacts = ArrayList()
        contacts = contactListModels
        notifyDataSetChanged()
    }

    init {
        contacts = items
    }

    class ContactViewHolder(val binding: ContactItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ModelParce, list: List<ModelParce?>?, position: Int) {
            val imageFundo = binding.imageFundo
            val stringDescricao = binding.stringDescricao
            val stringTitulo = binding.stringTitulo
        }
    }

}
