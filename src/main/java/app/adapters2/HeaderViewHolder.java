/*
 * Holds a list header row's view and looks up its textheaderNotes text view once, when the holder
 * is built.
 */
package app.adapters2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public TextView headerText;

    public HeaderViewHolder(View v) {
        super(v);
        headerText = (TextView) v.findViewById(R.id.textheaderNotes);
    }
}
