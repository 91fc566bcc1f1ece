/*
 * Shows NotesInfo records as cards built from the capitulo_items layout. Each card gets two tags:
 * the note's verses value as the reference and its nota text under the version key. On a tap, the
 * text tag decides which screen opens. InboxDetailActivity receives the title, verses and the
 * fixed type "detail". PersonagensInsideActivity receives the reference tag as "item". updateNotes
 * replaces the list with a copy and redraws every row.
 */
package app.adapters;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.NotesInfo;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensInsideActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.inbox.InboxDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxHolder> {

    private List<NotesInfo> notes;
    public Context context;
    private BackupManager backupManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    Boolean enabled = false;
    String bibleVersion;

    /**
     * Loads bibleVersion from the "versaob" key in the private "Options" preferences, with
     * R.string.ACF as the default, and opens an editor on those preferences.
     */
    public InboxAdapter(List<NotesInfo> notes, Context context) {
        this.notes = notes;
        this.context = context;
        this.backupManager = new BackupManager(this.context);
        preferences = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        bibleVersion = preferences.getString("versaob", this.context.getString(R.string.ACF));
        editor = preferences.edit();
    }

    @Override
    public void onBindViewHolder(final InboxHolder holder, final int position) {
        final NotesInfo info = notes.get(position);
        final String title = info.title;

        holder.titleView.setText(title);
        holder.noteView.setText(info.nota);
        holder.cardView.setTag(R.string.bible_reference, info.verses);
        // Unlike the other adapters, the version tag holds the note text here, and the click
        // handler searches it for "RP". For example, a note reading "RP 12" takes the detail
        // branch, while "Pedro" takes the other one.
        holder.cardView.setTag(R.string.bible_version, info.nota);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notes containing "RP" open in the inbox detail screen, the rest as characters
                if(v.getTag(R.string.bible_version).toString().contains("RP")){
                    Intent readIntent = new Intent(v.getContext(), InboxDetailActivity.class);
                    // The title and content come from the info captured when the row was bound,
                    // not from the card's tags.
                    readIntent.putExtra("titulo", info.title);
                    readIntent.putExtra("conteudo", info.verses);
                    readIntent.putExtra("tipo", "detail");
                    // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                    // InboxDetailActivity in the task, so that instance is reused instead of a
                    // copy being stacked on top.
                    readIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    v.getContext().startActivity(readIntent);
                } else {
                    Intent readIntent = new Intent(v.getContext(), PersonagensInsideActivity.class);
                    // The reference tag is rewritten on every bind, and String.valueOf turns a
                    // missing tag into "null" rather than throwing.
                    readIntent.putExtra("item", String.valueOf(v.getTag(R.string.bible_reference)));
                    readIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    v.getContext().startActivity(readIntent);
                }


            }
        });
    }

    @NonNull
    @Override
    public InboxHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.capitulo_items, parent, false);
        return new InboxHolder(view, context);
    }

    /**
     * Replaces the list with a fresh copy, so later edits to newNotes are not seen here, then asks
     * RecyclerView to rebind every row. A null argument makes addAll throw.
     */
    public void updateNotes(List<NotesInfo> newNotes) {
        this.notes = new ArrayList<>();
        this.notes.addAll(newNotes);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    //ViewHolder matching the item's UI elements
    public class InboxHolder extends RecyclerView.ViewHolder {

        protected TextView noteView;
        protected TextView titleView;
        protected CardView cardView;

        /**
         * Finds the title, text and card views once for each inflated row, so onBindViewHolder
         * does no view lookups.
         */
        public InboxHolder(View itemView, final Context context) {
            super(itemView);
            titleView = itemView.findViewById(R.id.note_title);
            noteView = itemView.findViewById(R.id.note_text);
            cardView = itemView.findViewById(R.id.cardview);
        }
    }
}
