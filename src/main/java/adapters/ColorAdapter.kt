package adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView
import app.adapters2.ColorItem
import app.adapters2.ThemeUtils

/** Called with the row a colour list (spinner) selects; position 0 is also reported at start. */
interface ColorClickListener {
    fun onColorClick(parent: AdapterView<*>, view: View, position: Int, id: Long)
}

/**
 * Colour rows for the marker spinners of the note editor, the highlight screen and the bookmark
 * list: each row shows the colour's name on its colour. The adapter hands its spinner's
 * selections to [listener]. [onToolbar]: the closed row sits on the toolbar, so it keeps the
 * toolbar's background and shows its name in white.
 */
class ColorAdapter(
    context: Context, private val layout: Int, private val textId: Int, items: List<ColorItem?>,
    private val listener: ColorClickListener, private val mode: Int?, private val onToolbar: Boolean
) : ArrayAdapter<ColorItem?>(context, layout, textId, items) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        if (parent is AdapterView<*> && parent.onItemSelectedListener == null) {
            parent.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p: AdapterView<*>, v: View?, position: Int, id: Long) {
                    listener.onColorClick(p, v ?: p, position, id)
                }
                override fun onNothingSelected(p: AdapterView<*>) {}
            }
        }
        val view = bind(position, convertView, parent)
        if (onToolbar) {
            view.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            view.findViewById<TextView>(textId).setTextColor(android.graphics.Color.WHITE)
        }
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View = bind(position, convertView, parent)

    private fun bind(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val item = getItem(position)
        val text = view.findViewById<TextView>(textId)
        text.text = item?.name
        view.setBackgroundColor(item?.color ?: 0)
        text.setTextColor(if (item?.code.isNullOrEmpty() && position == 0) ThemeUtils.getTextColor(context, mode)
            else ThemeUtils.getMarkerTextColor(Integer.toHexString(item?.color ?: 0), context, mode))
        return view
    }
}
