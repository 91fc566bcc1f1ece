/*
 * Shows a single-choice list of a book's chapters, built from the arguments that newInstance
 * packs. Picking one writes the book id, that chapter and verse 1 to the "Options" preferences,
 * notifies backup and recreates the host activity so it reopens at that position.
 */
package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.Dialog
import android.app.backup.BackupManager
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Chapter picker of the reader's book button: lists the chapters of the book, and a pick stores
 * book, chapter and verse 1 as the reading position and reopens the screen there.
 */
class ChapterDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val chapters = args.getStringArray("chapters") ?: arrayOf()
        // Chapters are matched as strings, so chapter 3 in "1".."5" checks index 2. A chapter not
        // in the list gives -1, and then nothing is checked.
        val current = chapters.indexOf(args.getInt("chapter").toString())
        return AlertDialog.Builder(requireActivity())
            .setTitle(args.getString("bookName"))
            .setSingleChoiceItems(chapters, current) { dialog, which ->
                val prefs = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE)
                // commit() writes synchronously, so the new position is stored before recreate()
                // below rebuilds the activity that reads it.
                prefs.edit()
                    .putString("livro", args.getString("bookId"))
                    .putInt("cap", chapters[which].toInt())
                    .putInt("ver", 1)
                    .commit()
                BackupManager(requireContext()).dataChanged()
                dialog.dismiss()
                requireActivity().recreate()
            }
            .create()
    }

    companion object {
        /**
         * This sets every argument that onCreateDialog reads. Without arguments, requireArguments
         * throws.
         */
        fun newInstance(chapters: Array<String>, bookName: String, chapter: Int, bookId: String?, version: String): ChapterDialogFragment {
            val fragment = ChapterDialogFragment()
            fragment.arguments = Bundle().apply {
                putStringArray("chapters", chapters)
                putString("bookName", bookName)
                putInt("chapter", chapter)
                putString("bookId", bookId)
                putString("version", version)
            }
            return fragment
        }
    }
}
