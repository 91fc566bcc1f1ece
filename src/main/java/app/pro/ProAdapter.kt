/*
 * Shows a list of ProModel items as card rows, each with a title, a cover image loaded by Picasso
 * and a switch, and turns switch changes into writes to a Firebase Realtime Database.
 * onBindViewHolder attaches the row tap handler and a logging switch listener, then calls
 * ProViewHolder.bind. bind sets the switch state and then attaches the listener that calls
 * saveCompletion. saveCompletion builds a database path from the item's comment label and video id
 * and stores the switch state there. Row taps go to the clickListener passed in, with the item and
 * its position.
 */
package app.pro

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.binding.CardSwitchBinding

import com.pelnevio.bibleoffline_pt_ra.android.models.ProModel
import com.google.firebase.database.FirebaseDatabase
import com.squareup.picasso.Picasso

class ProAdapter(
    private val notes: List<ProModel>,
    private val context: Context,
    private val clickListener: (ProModel, Int) -> Unit
) : RecyclerView.Adapter<ProAdapter.ProViewHolder>() {

    class ProViewHolder(val binding: CardSwitchBinding):RecyclerView.ViewHolder(binding.root){
        fun bind(note: ProModel, notes: List<ProModel>, position: Int) {
            val image:ImageView = binding.photoURL
            val title:TextView = binding.displayName

            val cardSwitch:Switch=binding.switch2

            // The state is set before the save listener below is attached. At that moment only the
            // logging listener from onBindViewHolder is on the switch, so restoring the state
            // during a bind writes nothing to the database.
            cardSwitch.isChecked = note.getPlayImage()

            cardSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
                saveCompletion(
                    note,
                    cardSwitch,
                    buttonView,
                    isChecked
                )
            }

            title.text=note.getTituloLabel()
            // On a null URL any pending load is cancelled and the ImageView is cleared, so a
            // recycled row does not keep the image it last showed.
            if (note.getCapaImageURL() !=null){
                Picasso.get().load(note.getCapaImageURL()).into(image)
            } else {
                Picasso.get().cancelRequest(image)
                image.setImageDrawable(null)
            }
        }
        /**
         * Stores the switch's current checked state, which inside the listener matches isChecked.
         * setValue starts the write and returns at once, and no listener is attached to its
         * result.
         */
        private fun saveCompletion(
            note: ProModel,
            cardSwitch: Switch,
            buttonView: CompoundButton?,
            isChecked: Boolean
        ) {
            val databaseReferenceTasks = FirebaseDatabase.getInstance("https://app-database.example/")
                .getReference("")

            // "aula15" writes its state to the "certificado" flag under "aula14".
            if (note.getVideoID().toString() == "aula15"){
                // Example: comment label "X" with video id "aula15" writes to
                // gep/tarefas/X/aula14/certificado.
                databaseReferenceTasks
                    .child("gep")
                    .child("tarefas")
                    .child(note.getCommentLabel().toString())
                    .child("aula14")
                    .child("certificado")
                    .setValue(
                        cardSwitch.isChecked
                    )
            }
            else {
                // Example: comment label "X" with video id "aula3" writes to
                // gep/tarefas/X/aula3/ativo.
                databaseReferenceTasks
                    .child("gep")
                    .child("tarefas")
                    .child(note.getCommentLabel().toString())
                    .child(note.getVideoID().toString())
                    .child("ativo")
                    .setValue(
                        cardSwitch.isChecked
                    )
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProViewHolder {
        // attachToRoot is false because the RecyclerView adds the row view itself, and parent only
        // supplies the layout params.
        val binding = CardSwitchBinding.inflate(LayoutInflater.from(context), parent, false)
        return ProViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return notes.size
    }

    override fun onBindViewHolder(holder: ProViewHolder, position: Int) {

        val note = notes[position]

        // The lambda captures note and position as they are at bind time, and those are what
        // clickListener receives.
        holder.binding.container.setOnClickListener { itemView ->onNoteClick(note, position, itemView)}

        holder.binding.switch2.setOnCheckedChangeListener { buttonView, isChecked -> onSwitchChanged(buttonView, isChecked) }

        holder.bind(note, notes, position)
    }

    private fun onNoteClick(note: ProModel, position: Int, itemView: View) {
        clickListener(note, position)
    }

    private fun onSwitchChanged(buttonView: CompoundButton, isChecked: Boolean) {
        Log.e("MyActivity", "Clicked on item at position " + isChecked)
    }

}
