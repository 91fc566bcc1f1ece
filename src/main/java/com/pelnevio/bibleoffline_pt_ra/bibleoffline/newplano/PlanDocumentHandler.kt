/*
 * Handles one loaded Firestore day document by writing a true flag "<planKey>_<index>_<i>" for
 * each field position i, through the activity's shared editor.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano

import com.google.firebase.firestore.DocumentSnapshot

class PlanDocumentHandler(
    private val activity: CheckPlanoActivity,
    private val index: Int
) : (DocumentSnapshot?) -> Unit {

    // Marks every reading of the loaded day as checked.
    fun onDocumentLoaded(document: DocumentSnapshot?) {
        if (document != null) {

            val todosOsCampos = document.data

            // Only the number of fields matters, not their names or values; a null data map counts
            // as zero, so nothing is written.
            val lenghtOfMap = todosOsCampos?.size ?: 0

            for (i in 0..<lenghtOfMap) {
                // Any Exception or OutOfMemoryError on a write is ignored, and the loop goes on
                // with the next reading.
                try {
                    CheckPlanoActivity.Companion.getEditor(activity)
                        ?.putBoolean(activity.getPlanKey() + "_" + index + "_" + i, true)
                    CheckPlanoActivity.Companion.getEditor(activity)?.apply()
                } catch (ignored: Exception) {
                } catch (ignored: OutOfMemoryError) {
                }
            }
        }
    }

    override fun invoke(p1: DocumentSnapshot?) {
        onDocumentLoaded(p1)
    }
}
