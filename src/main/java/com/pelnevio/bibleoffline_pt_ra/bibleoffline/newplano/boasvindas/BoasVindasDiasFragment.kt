/*
 * Fetches one plan day from Firestore asynchronously and fills a bare RecyclerView once the
 * document arrives. Each map-valued field becomes a ModelParce row, and its checked state is read
 * from the "Options" preferences. A tap is forwarded to the host BoasVindasAnimation with the row
 * position. The same list is kept in modelList.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.boasvindas

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapters.ParceAdapter
import com.google.firebase.firestore.FirebaseFirestore
import com.pelnevio.bibleoffline_pt_ra.android.models.ModelParce

/**
 * One day of an online (internet_) plan: its items are the fields of the Firestore document
 * planos/{code}/dias/{NNN}, each a map of ModelParce values, shown as check rows.
 */
class BoasVindasDiasFragment : Fragment() {

    var modelList: MutableList<ModelParce>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val recyclerView = RecyclerView(requireContext())
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        // newInstance always sets this argument, so the `!!` only fails if the fragment is built
        // some other way.
        val code = requireArguments().getString(ARG_CODE)!!
        val day = requireArguments().getInt(ARG_DAY)
        val prefs = requireContext().getSharedPreferences("Options", Context.MODE_PRIVATE)
        // The day is padded to three digits to form the document id; day 7 becomes "007".
        FirebaseFirestore.getInstance().collection("planos").document(code).collection("dias")
            .document(day.toString().padStart(3, '0')).get().addOnSuccessListener { document ->
                val fields = document?.data ?: return@addOnSuccessListener
                val items = ArrayList<ModelParce>()
                // Keys are sorted as strings, so "10" comes before "2". The index counts every
                // sorted key, including fields skipped below.
                for ((i, key) in fields.keys.sorted().withIndex()) {
                    val map = fields[key] as? Map<*, *> ?: continue
                    val item = ModelParce()
                    item.name = map["name"] as String?
                    item.nota = map["nota"] as String?
                    item.namecod = map["namecod"] as String?
                    item.linkbtn = map["linkbtn"] as String?
                    item.titulobtn = map["titulobtn"] as String?
                    item.title = map["title"] as String?
                    item.header = (map["header"] as String?) ?: "NULO"
                    // This uses the same "plan_day_item" key format that NewPlanoTexto sets to
                    // true when an item is read, so finished items show as checked.
                    item.checkboxTAG = code + "_" + day + "_" + i
                    item.checkboxClick = prefs.getBoolean(item.checkboxTAG, false)
                    items.add(item)
                }
                modelList = items
                // The fetch can finish after the fragment is detached. requireContext would then
                // throw, so the adapter is only set while the fragment is added.
                if (isAdded) recyclerView.adapter = ParceAdapter(items, requireContext()) { _, position -> (activity as? BoasVindasAnimation)?.openPlanActivity(position) }
            }
        return recyclerView
    }

    companion object {
        private const val ARG_CODE = "code"
        private const val ARG_DAY = "day"
        private const val ARG_TOTAL = "total"

        fun newInstance(code: String, day: Int, total: Int): BoasVindasDiasFragment {
            val fragment = BoasVindasDiasFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_CODE, code)
                putInt(ARG_DAY, day)
                putInt(ARG_TOTAL, total)
            }
            return fragment
        }
    }
}
