package unnamed

import android.content.Context
import android.view.View
import android.widget.TextView
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.DestaqueModel

/** app.home.DestaqueAdapter's cards titled by the item's comment (the store item's title), with taps handed to the caller's handler instead. */
class DestaqueAdapter(
    private val models: List<DestaqueModel>,
    context: Context,
    private val onClick: (DestaqueModel, Int) -> Unit
) : app.home.DestaqueAdapter(models, context) {

    override fun onBindViewHolder(viewHolder: DestaqueHolder, i: Int) {
        super.onBindViewHolder(viewHolder, i)
        viewHolder.itemView.findViewById<TextView>(R.id.destaque_title).text = models[i].comment
        viewHolder.itemView.findViewById<View>(R.id.card_destaque).setOnClickListener { onClick(models[i], i) }
    }
}
