package unnamed

import android.content.Context
import android.view.View
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.DestaqueModel

/** app.home.DestaqueAdapter's cards, with taps handed to the caller's handler instead. */
class DestaqueAdapter(
    private val models: List<DestaqueModel>,
    context: Context,
    private val onClick: (DestaqueModel, Int) -> Unit
) : app.home.DestaqueAdapter(models, context) {

    override fun onBindViewHolder(viewHolder: DestaqueHolder, i: Int) {
        super.onBindViewHolder(viewHolder, i)
        viewHolder.itemView.findViewById<View>(R.id.card_destaque).setOnClickListener { onClick(models[i], i) }
    }
}
