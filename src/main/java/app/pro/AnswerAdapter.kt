/*
 * Shows each GepModel as a read-only card with a student's question and the answer text, and
 * reports card taps to the caller. onCreateViewHolder inflates the card, and onBindViewHolder
 * wires the tap and then calls AnswerViewHolder.bind to fill the views.
 */
package app.pro

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.CardFormAltBinding
import com.pelnevio.bibleoffline_pt_ra.android.models.GepModel

class AnswerAdapter(private val notes: List<GepModel>, private val context: Context, private val clickListener: (GepModel, Int) -> Unit
) : RecyclerView.Adapter<AnswerAdapter.AnswerViewHolder>(){

    class AnswerViewHolder(val binding: CardFormAltBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Sets the same four views on every bind, so a reused holder keeps nothing from its
         * previous item.
         */
        fun bind(note: GepModel) {
            binding.titleText.visibility = android.view.View.GONE
            binding.subtitleText.visibility = android.view.View.VISIBLE
            binding.subtitleText.text = note.perguntaAluno
            binding.submitButton.visibility = android.view.View.GONE
            binding.inputLayout.visibility = android.view.View.VISIBLE
            binding.inputLayout.hint = "Resposta feita pelo Aluno"
            binding.inputField.setText(note.script)
        }
    }

    override fun onBindViewHolder(holder: AnswerViewHolder, position: Int) {
        val itemViewModel = notes[position]
        // The position is captured at bind time, so the callback receives the index from the last
        // bind.
        holder.binding.card.setOnClickListener{clickListener(itemViewModel, position)}
        holder.bind(itemViewModel)
    }

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnswerViewHolder {
        val binding = CardFormAltBinding.inflate(LayoutInflater.from(context), parent, false)
        return AnswerViewHolder(binding)
    }
}
