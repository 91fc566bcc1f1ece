/*
 * Binds reading-plan day rows to a RecyclerView and, when a row's checkbox changes, records that
 * state for every reading of that day in the "Options" shared preferences. The adapter inflates
 * one PlanoItemBinding per holder, passes each row's model and position to the click callback, and
 * leaves the checkbox handling to CheckPlanoViewHolder.bind. For plan codes starting with
 * "internet_" the readings are counted from a Firestore document; for other plans they are counted
 * from the model's plano_data entry. In both cases one boolean per reading is written under the
 * key codPlano_day_index.
 */
package adapters

import android.app.backup.BackupManager
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.binding.PlanoItemBinding
import com.pelnevio.bibleoffline_pt_ra.android.models.CheckPlanoModel
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Entries of notes may be null; they are passed unchanged to bind and to the click callback.
 */
class CheckPlanoAdapter(
    private val notes: ArrayList<CheckPlanoModel?>,
    private val context: Context,
    private val clickListener: (CheckPlanoModel?, Int) -> Unit
) : RecyclerView.Adapter<CheckPlanoAdapter.CheckPlanoViewHolder>() {

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CheckPlanoViewHolder {

        val binding =
            PlanoItemBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        return CheckPlanoViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CheckPlanoViewHolder, position: Int) {
        val note = notes[position]
        // The listener captures the position given at bind time, so the callback receives that
        // index until the row is bound again.
        holder.binding.rowLayout.setOnClickListener { view: View? ->
            clickListener(
                note,
                position
            )
        }
        holder.bind(note)
    }

    class CheckPlanoViewHolder(val binding: PlanoItemBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * A new change listener is attached on each bind and replaces the one from an earlier bind
         * of this holder, so toggling always writes for the model bound last.
         */
        fun bind(model: CheckPlanoModel?) {
            val context = itemView.context

            val backupManager: BackupManager = BackupManager(context);
            val settings =
                context.getSharedPreferences("Options", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor? = settings?.edit();
            binding.checkBox.text = model?.checkBoxTitle
            binding.dayText.text = model?.dayTitle

            binding.checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
                    val day = model?.dia_plano ?: 0
                    var dayLength: Array<String>
                    val codPlano = model?.cod_plano ?: "all365day"
                    if (codPlano.startsWith("internet_")) {
                        val firestore = FirebaseFirestore.getInstance()
                        // The document path is planos/codPlano/dias/day padded to three digits:
                        // day 7 becomes "007", while 1234 stays "1234" because padStart never
                        // truncates. The key itself uses the unpadded day.
                        firestore.collection("planos")
                            .document(codPlano).collection("dias")
                            .document(
                                day.toString().padStart(3, '0')
                            ).get()
                            .addOnSuccessListener { documentSnapshot: DocumentSnapshot? ->
                                if (documentSnapshot != null) {
                                    // Each field of the day document counts as one reading: a
                                    // document with 4 fields for day 7 of plan internet_abc writes
                                    // internet_abc_7_0 through internet_abc_7_3. A document with
                                    // null data writes nothing.
                                    val fieldCount = documentSnapshot.data?.size ?: 0
                                    for (i in 0 until fieldCount) {
                                        if (isChecked) {
                                            editor?.putBoolean(
                                                codPlano + "_" + day + "_" + i,
                                                true
                                            );

                                        } else {
                                            editor?.putBoolean(codPlano + "_" + day + "_" + i, false);
                                        }
                                        editor?.apply();
                                    }
                                }
                            }.addOnFailureListener { e: Exception ->
                                Toast.makeText(
                                    context,
                                    e.localizedMessage ?: e.toString(),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                    } else {

                        try {
                            // The day's entry is split on semicolons, one reading per part:
                            // "gn1;gn2;gn3" for day 5 of all365day gives keys all365day_5_0 to
                            // all365day_5_2. If the model, its plano_data or the entry is null,
                            // the !! throws before any write and the catch leaves the preferences
                            // unchanged.
                            dayLength = model?.plano_data?.getString(day)?.split(";")!!.toTypedArray()
                            for (i in dayLength.indices) {
                                if (isChecked) {
                                    editor?.putBoolean(codPlano + "_" + day + "_" + i, true);
                                } else {
                                    editor?.putBoolean(codPlano + "_" + day + "_" + i, false);
                                }
                                editor?.apply();
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
        }
    }
}
