package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.Dialog
import android.app.backup.BackupManager
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.pelnevio.bibleoffline_pt_ra.R

/**
 * Translation picker of the reader's version button. The translations are the entries of
 * R.array.audios ("code;…;label", the list the reader takes its version label from); a pick stores
 * the code under "versaob" and reopens the screen in that translation.
 */
class SetListDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val entries = resources.getStringArray(R.array.audios).map { it.split(";") }.filter { it.size >= 3 }
        val codes = entries.map { it[0] }
        val labels = entries.map { it[2] }.toTypedArray()
        return AlertDialog.Builder(requireActivity())
            .setSingleChoiceItems(labels, codes.indexOf(args.getString("version"))) { dialog, which ->
                val prefs = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE)
                prefs.edit().putString("versaob", codes[which]).commit()
                BackupManager(requireContext()).dataChanged()
                dialog.dismiss()
                requireActivity().recreate()
            }
            .create()
    }

    companion object {
        fun newInstance(bookId: String, version: String): SetListDialogFragment {
            val fragment = SetListDialogFragment()
            fragment.arguments = Bundle().apply {
                putString("bookId", bookId)
                putString("version", version)
            }
            return fragment
        }
    }
}
