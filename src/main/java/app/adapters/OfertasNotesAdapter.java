/*
 * Shows NotesInfo records as cards inflated from capitulo_items, with each note's title and text.
 * Each bind stores the note's verses value on the card as a tag. A tap reads that tag back and
 * opens OfertasInsideActivity with it in the "item" extra. The adapter reads the constructor's
 * list directly until updateNotes replaces it with a copy and redraws the rows.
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
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasInsideActivity;

import java.util.ArrayList;
import java.util.List;

public class OfertasNotesAdapter extends RecyclerView.Adapter<OfertasNotesAdapter.OfertasHolder> {

    private List<NotesInfo> notes;
    public Context context;
    private BackupManager backupManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    Boolean enabled = false;
    String bibleVersion;


    /**
     * Reads bibleVersion from the "versaob" key of the private "Options" preferences, falling back
     * to the R.string.ACF text, and opens an editor on them.
     */
    public OfertasNotesAdapter(List<NotesInfo> notes,  Context context) {
        this.notes = notes;
        this.context = context;
        this.backupManager = new BackupManager(this.context);
        preferences = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        bibleVersion = preferences.getString("versaob", this.context.getString(R.string.ACF));
        editor = preferences.edit();
    }

    @Override
    public void onBindViewHolder(final OfertasHolder holder, final int position) {
        // RecyclerView passes a position below getItemCount, which reads the same list, so the
        // index stays in range while the list is not swapped between the two calls.
        final NotesInfo info = notes.get(position);
        final String title = info.title;

        holder.titleView.setText(title);
        holder.noteView.setText(info.nota);
        // The click handler reads the reference from this tag, and every bind rewrites it, so a
        // recycled card opens the note currently shown on it.
        holder.cardView.setTag(R.string.bible_reference, info.verses);
        holder.cardView.setTag(R.string.bible_version, info.verses);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent readIntent = new Intent(v.getContext(), OfertasInsideActivity.class);
                // String.valueOf yields "null" if the tag is missing, instead of throwing.
                readIntent.putExtra("item", String.valueOf(v.getTag(R.string.bible_reference)));
                // setFlags replaces any existing flags, so only FLAG_ACTIVITY_NEW_TASK is set when
                // the screen starts.
                readIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(readIntent);
            }
        });
    }

    @NonNull
    @Override
    public OfertasHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.capitulo_items, parent, false);
        return new OfertasHolder(view, context);
    }

    /**
     * Copies newNotes into a new ArrayList so the caller can keep changing its own list.
     * notifyDataSetChanged then rebinds all visible rows. Passing null makes addAll throw.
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
    public class OfertasHolder extends RecyclerView.ViewHolder {

        protected TextView noteView;
        protected TextView titleView;
        protected CardView cardView;

        /**
         * Finds the title, text and card views once per inflated row; the context argument is not
         * stored.
         */
        public OfertasHolder(View itemView,  final Context context) {
            super(itemView);
            titleView = itemView.findViewById(R.id.note_title);
            noteView = itemView.findViewById(R.id.note_text);
            cardView = itemView.findViewById(R.id.cardview);
        }
    }
}
