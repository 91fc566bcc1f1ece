/*
 * Handles a note row's delete button by showing a cancelable confirmation dialog whose confirm and
 * cancel buttons go to ConfirmDeleteListener and CancelDialogListener.
 */
package app.adapters2;

import com.pelnevio.bibleoffline_pt_ra.R;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

class DeleteClickListener implements View.OnClickListener {

/**
 * ConfirmDeleteListener reaches the adapter's preferences, notes list and the row's position
 * through these two fields.
 */
final NotesAdapter2 adapter;
final NotesAdapter2.NoteViewHolder holder;

    DeleteClickListener(NotesAdapter2 adapter, NotesAdapter2.NoteViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(final View v) {

             AlertDialog.Builder build = new AlertDialog.Builder(adapter.context);
        build.setMessage(adapter.context.getString(R.string.suredelete));
        build.setTitle(adapter.context.getString(R.string.nota));

            build.setCancelable(true);

            // The clicked view is passed on because its tag holds the preference key to remove.
            build.setPositiveButton(adapter.context.getString(R.string.excluir),new ConfirmDeleteListener( this,v));
            build.setNegativeButton(adapter.context.getString(R.string.missiontracker_dialog_button_no),new CancelDialogListener( this));
            build.show();

        }



}
