/*
 * Negative-button handler for the delete-note dialog; onClick does nothing, so the dialog just
 * closes.
 */
package app.adapters2;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final DeleteClickListener listener;

    CancelDialogListener(DeleteClickListener listener) {
        this.listener = listener;

    }



    @Override
    public void onClick(DialogInterface dialog, int which) {


    }
}
