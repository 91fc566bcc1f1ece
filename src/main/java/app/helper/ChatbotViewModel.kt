/*
 * Mirrors a signed-in user's stored chat exchanges into a Compose state list for display, newest
 * first. loadMessages registers one Firestore snapshot listener, ordered by createTime descending,
 * which rebuilds the list on every change and batch-deletes documents past the five newest;
 * addMessage can also insert items at the top directly. Each stored document becomes two list
 * items, whose delivery status comes from computeStatus and whose time label comes from
 * formatTime. The listener registration is shared state: it is replaced on each loadMessages call
 * and removed in onCleared.
 */
package app.helper

import android.app.Application
import android.util.Log
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import mirorio.chat.DeliveryStatus
import com.pelnevio.bibleoffline_pt_ra.android.models.MiroRioModel
import com.pelnevio.bibleoffline_pt_ra.R
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class ChatbotViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Snapshot-state list, so composables reading it recompose on every add or clear; index 0 is
     * the newest item.
     */
    private val messages = mutableStateListOf<MiroRioModel.Message>()

    /**
     * Holds the only active listener, so repeated loadMessages calls or clearing the ViewModel can
     * detach it.
     */
    private var listenerRegistration: ListenerRegistration? = null

    /**
     * Returns the live state list itself rather than a copy, so callers observe later changes.
     */
    fun getMessageList(): List<MiroRioModel.Message> = messages

    /**
     * Maps the document's status.state to a status for one side of the exchange. For example,
     * "PROCESSING" marks the prompt Read and the response Sent, "ERROR" marks the prompt Sent and
     * the response Error, and any unlisted state gives Delivered.
     */
    private fun computeStatus(response: MiroRioModel.MessageResponse, isPrompt: Boolean): DeliveryStatus {
        // A document with no status object counts as Sent on both sides.
        val status = response.status?: return DeliveryStatus.Sent

        return when (status.state) {
            "COMPLETED" -> DeliveryStatus.Read
            "PROCESSING" ->
                if (isPrompt) DeliveryStatus.Read else DeliveryStatus.Sent
            "ERROR" ->
                if (isPrompt) DeliveryStatus.Sent else DeliveryStatus.Error
            else -> DeliveryStatus.Delivered
        }
    }

    /**
     * Picks a shorter pattern the closer the message is to now; any exception yields the literal
     * label "error".
     */
    private fun formatTime(time: Date?): String {
        return try {
            val currentTime = Calendar.getInstance().time
            // A missing createTime is formatted as the current moment.
            val msgTime = time?: Date()
            // Example: a message from today shows "14:05"; one from earlier this week uses
            // day-of-month plus weekday, as in "3-Mon 14:05" in an English locale; anything older
            // shows "3 Mar 14:05".
            val sf = when {
                isSameDay(currentTime, msgTime) -> SimpleDateFormat("HH:mm", Locale.getDefault())
                isSameWeek(currentTime, msgTime) -> SimpleDateFormat("d-E HH:mm", Locale.getDefault())
                else -> SimpleDateFormat("d MMM HH:mm", Locale.getDefault())
            }
            sf.format(msgTime)
        } catch (e: Exception) { "error" }
    }

    /**
     * Same calendar day only when both day-of-year and year match, both read in the default time
     * zone.
     */
    private fun isSameDay(date1: Date, date2: Date): Boolean {
        val calendar1 = Calendar.getInstance().apply { time = date1 }
        val calendar2 = Calendar.getInstance().apply { time = date2 }
        return calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR) &&
                calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
    }

    /**
     * Week numbering follows the default locale's Calendar rules, and the year check is done
     * separately from the week number.
     */
    private fun isSameWeek(date1: Date, date2: Date): Boolean {
        val calendar1 = Calendar.getInstance().apply { time = date1 }
        val calendar2 = Calendar.getInstance().apply { time = date2 }
        return calendar1.get(Calendar.WEEK_OF_YEAR) == calendar2.get(Calendar.WEEK_OF_YEAR) &&
                calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
    }

    /**
     * Inserting at index 0 matches the newest-first order that the snapshot listener builds.
     */
    fun addMessage(message: MiroRioModel.Message) {
        Log.v("BibliaAiActivity", "add message 1 " + messages.size)
        messages.add(0, message)
        Log.v("BibliaAiActivity", "add message 2 " + messages.size)
    }

    /**
     * The listener stays attached until replaced or until onCleared, firing once at start and
     * again on every change to the collection.
     */
    fun loadMessages(user: FirebaseUser) {
        viewModelScope.launch {

            // Determine the user collection reference
            val db = FirebaseFirestore.getInstance()
            val userCollection = db.collection("genesysai")
                .document(user.uid)
                .collection("mensagens")

            // Get user data
            listenerRegistration?.remove()
            // Removing the previous registration first keeps a single listener, so two callbacks
            // never clear and refill the same list.
            listenerRegistration = userCollection
                .orderBy("createTime", Query.Direction.DESCENDING)
                .addSnapshotListener { snapshot, firestoreError ->
                    if (firestoreError != null) {
                        // On error the current list is left untouched.
                        Log.w("BibliaAiActivity", "Listen failed.", firestoreError)
                        return@addSnapshotListener
                    }
                    if (snapshot != null) {
                        // A non-empty result replaces the whole list, so the list always matches
                        // the latest snapshot rather than growing.
                        if (snapshot.size() > 0) {
                            messages.clear()
                            val docsFilter =
                                mutableListOf<DocumentSnapshot>()
                            val iterator = snapshot.documents
                                .iterator()
                            var i = 0
                            while (iterator.hasNext()) {
                                val doc = iterator.next()
                                // Documents that cannot be mapped add no items but still count
                                // toward the five-document limit below.
                                val msgResponse =
                                    doc.toObject(MiroRioModel.MessageResponse::class.java)
                                if (msgResponse != null) {
                                    Log.d("BibliaAiActivity", "Atualizei mais uma mensagem")
                                    // The response is added before its prompt: with newest-first
                                    // order, the reply appears above the question that produced
                                    // it. Only the prompt carries a time label.
                                    messages.add(
                                        MiroRioModel.Message(
                                            msgResponse.response, false,
                                            computeStatus(
                                                msgResponse,
                                                false
                                            )
                                        )
                                    )
                                    messages.add(
                                        MiroRioModel.Message(
                                            msgResponse.prompt,
                                            true,
                                            computeStatus(msgResponse, true),
                                            formatTime(msgResponse.createTime)
                                        )
                                    )
                                }
                                // i counts from 0, so only the first five documents (indexes 0–4)
                                // are kept. For example, with 7 documents, indexes 5 and 6 are
                                // queued for deletion.
                                if (i > 4) { // remove excess messages
                                    docsFilter.add(doc)
                                }
                                i++
                            }
                            // Deleted documents are still shown in this pass; the deletion then
                            // fires the listener again, which rebuilds the list from the remaining
                            // documents.
                            if (docsFilter.isNotEmpty()) {
                                val batchTask = db.runBatch { batch ->
                                    for (doc in docsFilter) {
                                        batch.delete(doc.reference)
                                    }
                                }
                                batchTask
                                    .addOnSuccessListener {
                                        Log.d(
                                            "BibliaAiActivity",
                                            "Deleted excess documents successfully."
                                        )
                                    }
                                    .addOnFailureListener { e ->
                                        Log.w(
                                            "BibliaAiActivity",
                                            "Error deleting documents",
                                            e
                                        )
                                    }
                            }
                        } else {
                            // An empty collection shows a single welcome item in place of any
                            // previous content.
                            messages.clear()
                            messages.add(
                                MiroRioModel.Message(
                                    getString2(R.string.chatbot_message_wellcome),
                                    false,
                                    DeliveryStatus.Delivered,
                                    formatTime(Date())
                                )
                            )
                        }
                    } else {
                        // A null snapshot with no error only logs and leaves the list unchanged.
                        Log.d("BibliaAiActivity", "Snapashot null")
                    }
                }
        }
    }

    fun getString2(resId: Int): String = getApplication<Application>().resources.getString(resId)

    /**
     * Detaching here stops callbacks from mutating this list after the ViewModel is gone.
     */
    override fun onCleared() {
        listenerRegistration?.remove()
        listenerRegistration = null
        super.onCleared()
    }
}
