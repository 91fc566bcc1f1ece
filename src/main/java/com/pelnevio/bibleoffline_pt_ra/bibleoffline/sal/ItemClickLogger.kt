/*
 * Click callback for question items that only logs the clicked item's perguntaAluno and its
 * position, at error level under the tag "MyActivity".
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.sal

import android.util.Log
import com.pelnevio.bibleoffline_pt_ra.android.models.GepModel

internal object ItemClickLogger : ((GepModel, Int) -> Unit) {
    override fun invoke(itemDto: GepModel, position: Int) {
        Log.e("MyActivity", "Clicked on item  ${itemDto.perguntaAluno} at position $position")
    }
}
