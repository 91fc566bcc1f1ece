package com.pelnevio.bibleoffline_pt_ra.bibleoffline.home

import android.app.Dialog
import android.app.backup.BackupManager
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.pelnevio.bibleoffline_pt_ra.R
import database.BibleDatabaseHelper
import java.io.File

/**
 * Translation picker of the reader's version button. The translations are the entries of
 * R.array.audios ("code;…;label", the list the reader takes its version label from) that the reader
 * can switch to: the bundled default and the downloaded ones (versions/<code>.jpg; NIV once bought).
 * A pick stores the code under "versaob", unpacks that version over the reader's database and
 * reopens the screen in that translation.
 */
class SetListDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val prefs = requireActivity().getSharedPreferences("Options", Context.MODE_PRIVATE)
        val versions = File(requireContext().getExternalFilesDir(null), requireContext().packageName + "/versions")
        val entries = resources.getStringArray(R.array.audios).map { it.split(";") }.filter { it.size >= 3 }
            .filter { it[0] == getString(R.string.default_version)
                    || File(versions, it[0] + ".jpg").exists() && (it[0] != "niv" || prefs.getBoolean("compra_niv", false)) }
        val codes = entries.map { it[0] }
        val labels = entries.map { it[2] }.toTypedArray()
        return AlertDialog.Builder(requireActivity())
            .setSingleChoiceItems(labels, codes.indexOf(args.getString("version"))) { dialog, which ->
                prefs.edit().putString("versaob", codes[which]).commit()
                BibleDatabaseHelper(requireContext()).restoreDatabase()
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
