/*
 * Lists NotesInfo entries as study cards with a title and note text, and opens a study detail
 * screen when a card is tapped. onBindViewHolder stores the item's verses on the card as view tags
 * and the click listener reads one back as the "item" extra. setNotes replaces the list with a
 * copy and redraws all rows.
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.NotesInfo;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosInsideActivity;

import java.util.ArrayList;
import java.util.List;

public class StudiesAdapter extends RecyclerView.Adapter<StudiesAdapter.StudiesViewHolder> {
    Boolean enabled = false;
    String versionName;
    public Context context;
    private List<NotesInfo> notes;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;

    public StudiesAdapter(List<NotesInfo> notes, Context context) {
        this.notes = notes;
        this.context = context;
        backupManager = new BackupManager(this.context);
        preferences = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        versionName = preferences.getString("versaob", this.context.getString(R.string.versao_inicial));
        editor = preferences.edit();
    }

    @Override
    public void onBindViewHolder(StudiesViewHolder holder, int position) {
        final NotesInfo item = notes.get(position);

        holder.titleView.setText(item.title);
        holder.noteView.setText(item.nota);
        // Both tag keys receive the verses; the click handler reads only key_livro, so the "item"
        // extra carries the verses, not the title.
        holder.cardView.setTag(R.string.key_livro, item.verses);
        holder.cardView.setTag(R.string.key_versiculo, item.verses);
        holder.cardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent a = new Intent(view.getContext(), EstudosInsideActivity.class);
                // String.valueOf yields the text "null" when the verses field was null.
                a.putExtra("item", (String.valueOf(view.getTag(R.string.key_livro))));
                // NEW_TASK lets the start succeed when the view's context is not an Activity.
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(a);
            }

        });
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    @Override
    public StudiesViewHolder onCreateViewHolder(final ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.studies_item, viewGroup, false);
        return new StudiesViewHolder(view, context);
    }

    public void setNotes(List<NotesInfo> notes) {
        // A fresh copy, so later edits to the caller's list do not affect the adapter; all rows
        // are rebound afterwards.
        this.notes = new ArrayList<>();
        this.notes.addAll(notes);
        notifyDataSetChanged();
    }

    public class StudiesViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected TextView noteView;
        protected CardView cardView;

        public StudiesViewHolder(View view, Context context) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txtTitle);
            // The view under the imgImage id is cast to TextView, so the studies_item layout must
            // declare that id as a TextView or subclass.
            noteView = (TextView) view.findViewById(R.id.imgImage);
            cardView = (CardView) view.findViewById(R.id.cardlist_item);

        }
    }
}
