/*
 * Shows one row per list entry, with the student's display name and a fixed placeholder picture,
 * and wires the row's content view to clickListener. Null entries are allowed and show an empty
 * name.
 */
package app.pro

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.ListItemBinding
import com.pelnevio.bibleoffline_pt_ra.R
import com.pelnevio.bibleoffline_pt_ra.android.models.UserGEP

/** A teacher's students by name; a tap hands the student and its position to clickListener. */
class StudentsAdapter(
    private val students: List<UserGEP?>,
    private val context: Context,
    private val clickListener: (UserGEP?, Int) -> Unit
) : RecyclerView.Adapter<StudentsAdapter.StudentViewHolder>() {

    class StudentViewHolder(val binding: ListItemBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Rows are inflated with the adapter's own context rather than parent.context, and are left
     * unattached for the RecyclerView to add.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StudentViewHolder =
        StudentViewHolder(ListItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount(): Int = students.size

    override fun onBindViewHolder(holder: StudentViewHolder, position: Int) {
        val student = students[position]
        holder.binding.tituloLabel.text = student?.displayName
        holder.binding.capaImage.setImageResource(R.drawable.ic_no_profile_image)
        // position is captured at bind time, so the index passed on is the one this row had when
        // it was last bound.
        holder.binding.content.setOnClickListener { clickListener(student, position) }
    }
}
