/*
 * Shows NotesInfo entries as cards with a title, an optional subtitle and a letter tile. A tapped
 * card opens a different screen depending on which activity hosts the list. The constructor opens
 * the private "Options" preferences and a BackupManager, which the click handler uses to save a
 * reading position and request a backup. setNotes swaps in a copied list and redraws every row.
 */
package app.adapters2;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.NotesInfo;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.temas.TemasInsideActivity;

import java.util.ArrayList;
import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NotesHolder> {

    private List<NotesInfo> notes;
    public Context context;
    private SharedPreferences prefs;
    private BackupManager bkpmanager;
    private SharedPreferences.Editor editor;
    String version;


    public NotesAdapter(List<NotesInfo> notes, Context context) {
        this.notes = notes;
        this.context = context;
        this.bkpmanager = new BackupManager(this.context);
        prefs  =  this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        version = prefs.getString("versaob", this.context.getString(R.string.versaobiblia));
        editor = prefs.edit();
    }

    @Override
    public void onBindViewHolder(NotesHolder holder, int position) {
        NotesInfo note = notes.get(position);
        holder.title.setText(note.title);

        holder.background.setBackground(new LetterTileDrawable(
                note.nota, ContextCompat.getColor(context, R.color.poeicon)));
        // A subtitle makes the title bold and shows the subtitle line; otherwise both are reset,
        // since recycled holders keep the previous row's typeface and text.
        if (note.subtitle != null){
            holder.title.setTypeface(Typeface.DEFAULT_BOLD);
            holder.subtitle.setText(note.subtitle);
            holder.subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.title.setTypeface(Typeface.DEFAULT);
            holder.subtitle.setText("");
            holder.subtitle.setVisibility(View.GONE);
        }

        // Title and verses are stored as card tags keyed by string resource ids, so the click
        // handler reads them from the clicked view.
        holder.card.setTag(R.string.screen_note, note.title);
        holder.card.setTag(R.string.veses_note, note.verses);
        holder.card.setOnClickListener(view -> {
            // A host whose class name contains "dicionario" gets the note's book, chapter and
            // verse saved before the main screen opens. commit writes synchronously, so the values
            // are stored before that screen starts.
            if(view.getContext().getClass().toString().contains("dicionario")){
                editor.putString("livro", note.livro);
                editor.putInt("cap", note.cap);
                editor.putInt("ver", note.ver);

                editor.commit();
                this.bkpmanager.dataChanged();
                // escolheumenu defaults to 1, which picks the drawer variant of the main activity;
                // any other value keeps the plain one.
                int prefscordrawer = prefs.getInt("escolheumenu", 1);
                Intent i = new Intent(view.getContext(), YourAppMainActivity.class);

                if (prefscordrawer == 1) {
                    i = new Intent(view.getContext(), YourAppMainActivityDrawer.class);
                }
                view.getContext().startActivity(i);

            } else {
                Intent z = new Intent(view.getContext(), TemasInsideActivity.class);
                // String.valueOf turns a missing tag into the text "null" rather than throwing.
                z.putExtra("palavra", String.valueOf(view.getTag(R.string.screen_note)));
                z.putExtra("verses", String.valueOf(view.getTag(R.string.veses_note)));
                z.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(z);
            }

        });
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    @Override
    public NotesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notlist, parent, false);
        return new NotesHolder(view, context);
    }

    public void setNotes(List<NotesInfo> data) {
        // The incoming list is copied, so later changes to the caller's list do not reach the
        // adapter until setNotes runs again.
        notes = new ArrayList<>();
        notes.addAll(data);
        notifyDataSetChanged();
    }

    public class NotesHolder extends RecyclerView.ViewHolder {
        protected TextView title, subtitle;
        protected CardView card;
        protected ImageView background;

        public NotesHolder(View itemView, Context context) {
            super(itemView);
            title = itemView.findViewById(R.id.title_notes);
            subtitle = itemView.findViewById(R.id.subtitle_notes);
            background = itemView.findViewById(R.id.imageViewnot);
            card = itemView.findViewById(R.id.cardview_notes_id);
        }
    }
}
