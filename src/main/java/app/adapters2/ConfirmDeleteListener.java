/*
 * Deletes a note once the user confirms: removes its preference key, requests a backup, and drops
 * the row from the adapter's list.
 */
package app.adapters2;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener listener;
    final View v;
    ConfirmDeleteListener(DeleteClickListener listener,View v) {
        this.listener = listener;
        this.v = v;
    }



    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.v("Removi",  String.valueOf(v.getTag()));
        listener.adapter.prefsEditor.remove(String.valueOf(v.getTag()));
        listener.adapter.prefsEditor.commit();
        listener.adapter.mBackupManager.dataChanged();
        // Position is read at confirm time, so rows removed while the dialog was open are
        // accounted for.
        int position = listener.holder.getAdapterPosition();
        listener.adapter.notes.remove(position);
        listener.adapter.notifyItemRemoved(position);
        // Rebinds the later rows so the one-note check in onBindViewHolder sees the new count.
        listener.adapter.notifyItemRangeChanged(position,listener.adapter.getItemCount());


    }
}
