/*
 * Shows NotesInfo entries as cards with a title, an optional subtitle and a letter tile built from
 * the note text, and opens a dictionary entry screen when a card is tapped. onBindViewHolder
 * stores the item's title and verses on the card as view tags, and the static click handler reads
 * them back, so the handler needs no reference to the adapter or its list. setNotes swaps in a
 * copy of a new list and redraws every row.
 */
package app.adapters;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters2.LetterTileDrawable;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.NotesInfo;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioInsideActivity;

import java.util.ArrayList;
import java.util.List;

public class NotesAdapter extends RecyclerView.Adapter<NotesAdapter.NotesViewHolder> {
    Boolean enabled = false;
    String versionName;
    public Context context;
    private List<NotesInfo> notes;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private BackupManager backupManager;

    /**
     * Static so the lambda in onBindViewHolder captures no adapter; item data arrives only through
     * the tags key_livro (the title) and key_versiculo (the verses). String.valueOf turns a
     * missing tag into the text "null" instead of throwing.
     */
    private static void openDictionaryWord(View view) {
        Log.v("Cliquei Card", String.valueOf(view.getTag(R.string.key_versiculo)));
        Intent a = new Intent(view.getContext(), DicionarioInsideActivity.class);
        a.putExtra("palavra", (String.valueOf(view.getTag(R.string.key_livro))));
        a.putExtra("texto", (String.valueOf(view.getTag(R.string.key_versiculo))));
        // NEW_TASK lets the start succeed when the view's context is not an Activity, which
        // Android otherwise rejects.
        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        view.getContext().startActivity(a);
    }


    public NotesAdapter(List<NotesInfo> notes, Context context) {
        this.notes = notes;
        this.context = context;
        backupManager = new BackupManager(this.context);
        preferences = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        // Falls back to the versao_inicial string resource when no "versaob" value has been saved.
        versionName = preferences.getString("versaob", this.context.getString(R.string.versao_inicial));
        editor = preferences.edit();
    }

    @Override
    public void onBindViewHolder(NotesViewHolder holder, int position) {
        final NotesInfo item = notes.get(position);

        holder.titleView.setText(item.title);
        // The tile is rebuilt on every bind from item.nota, using the note_tile_color colour.
        holder.backgroundView.setBackground(new LetterTileDrawable(item.nota, ContextCompat.getColor(context, R.color.note_tile_color)));
        // Both branches set typeface, text and visibility because holders are recycled; without
        // the else branch a row lacking a subtitle would keep the bold title and subtitle of a
        // previous row.
        if (item.subtitle != null) {
            holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
            holder.subtitleView.setText(item.subtitle);
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setTypeface(Typeface.DEFAULT);
            holder.subtitleView.setText(null);
            holder.subtitleView.setVisibility(View.GONE);
        }
        holder.cardView.setTag(R.string.key_livro, item.title);
        holder.cardView.setTag(R.string.key_versiculo, item.verses);
        // Set on every bind, replacing the listener left on a recycled card.
        holder.cardView.setOnClickListener(view -> openDictionaryWord(view));
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    @Override
    public NotesViewHolder onCreateViewHolder(final ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.notes_list_item, viewGroup, false);
        return new NotesViewHolder(view, context);
    }

    public void setNotes(List<NotesInfo> notes) {
        // Copying into a fresh ArrayList means later changes to the caller's list do not reach the
        // adapter until setNotes is called again; notifyDataSetChanged rebinds all rows since no
        // per-item difference is computed.
        this.notes = new ArrayList<>();
        this.notes.addAll(notes);
        notifyDataSetChanged();
    }

    /**
     * The context argument is only passed through and is not stored on the holder.
     */
    public class NotesViewHolder extends RecyclerView.ViewHolder {
        protected TextView titleView;
        protected TextView subtitleView;
        protected ImageView backgroundView;
        protected CardView cardView;

        public NotesViewHolder(View view, Context context) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.txtTitle);
            subtitleView = (TextView) view.findViewById(R.id.txtSubtitle);
            backgroundView = (ImageView) view.findViewById(R.id.imgImage);
            cardView = (CardView) view.findViewById(R.id.cardlist_item);

        }
    }
}
