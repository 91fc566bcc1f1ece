/*
 * Lists NotesInfo records as rows of read_status_items, showing each title and a status icon. The
 * icon is tinted white when the record's lida flag is set and light gray otherwise. The adapter
 * has no method to replace its list: it reads the list passed to the constructor directly, so
 * changes to that list appear only after the owner notifies the adapter.
 */
package app.adapters;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.NotesInfo;

import java.util.List;

public class ReadStatusAdapter extends RecyclerView.Adapter<ReadStatusAdapter.ReadStatusHolder> {

    private List<NotesInfo> notes;
    public Context context;
    private BackupManager backupManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    Boolean enabled = false;
    String bibleVersion;

    /**
     * Reads the "versaob" preference from the private "Options" file into bibleVersion, defaulting
     * to the R.string.ACF text, and opens an editor on it.
     */
    public ReadStatusAdapter(List<NotesInfo> notes, Context context) {
        this.notes = notes;
        this.context = context;
        this.backupManager = new BackupManager(this.context);
        preferences = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        bibleVersion = preferences.getString("versaob", this.context.getString(R.string.ACF));
        editor = preferences.edit();
    }

    @Override
    public void onBindViewHolder(final ReadStatusHolder holder, final int position) {
        final NotesInfo info = notes.get(position);
        final String title = info.title;

        holder.titleView.setText(title);
        holder.cardView.setTag(R.string.bible_reference, info.verses);
        holder.cardView.setTag(R.string.bible_version, info.verses);
        // Both branches set a filter, because holders are recycled. A row that was read before
        // would otherwise keep its white tint when bound to an unread note.
        if(info.lida){
            // SRC_IN keeps the icon's shape and alpha but replaces its color with the given one.
            holder.statusIcon.setColorFilter(ContextCompat.getColor(holder.cardView.getContext(), R.color.colorWhite),
                    PorterDuff.Mode.SRC_IN);
        } else {
            holder.statusIcon.setColorFilter(ContextCompat.getColor(
                    holder.cardView.getContext(), R.color.colorLightGray), PorterDuff.Mode.SRC_IN);
        }

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @NonNull
    @Override
    public ReadStatusHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // This adapter inflates read_status_items, so its holder looks up read_status_icon in
        // place of a note text view.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.read_status_items, parent, false);
        return new ReadStatusHolder(view, context);
    }

    @Override
    public int getItemCount() {
        // The count comes from the same list that onBindViewHolder indexes, so positions passed in
        // stay within range.
        return notes.size();
    }

    //ViewHolder matching the item's UI elements
    public class ReadStatusHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;
        protected CardView cardView;
        protected ImageView statusIcon;

        /**
         * Finds the title, status icon and card views once per row; the context argument is not
         * kept.
         */
        public ReadStatusHolder(View itemView, final Context context) {
            super(itemView);
            titleView = itemView.findViewById(R.id.note_title);
            statusIcon = itemView.findViewById(R.id.read_status_icon);
            cardView = itemView.findViewById(R.id.cardview);
        }
    }
}
