/*
 * Shows UserJogos ranking entries as cards from R.layout.ranking_activity, each with a display
 * name and a formatted score. The constructor opens the private "Options" preferences and reads
 * "versaob", defaulting to R.string.biblia. It also creates a BackupManager and an editor, while
 * binding reads only the list.
 */
package app.adapters2;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.UserJogos;

import java.util.List;

public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingHolder> {

    private List<UserJogos> scores;
    public Context context;
    String bibleVersion;
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    Boolean highlighted = false;

    public RankingAdapter(List<UserJogos> items, Context context)
    {
        this.scores = items;
        this.context = context;

        backupManager = new BackupManager(this.context);
        prefs = this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        bibleVersion = prefs.getString("versaob", this.context.getString(R.string.biblia));
        editor = prefs.edit();

    }
    /**
     * Declared non-static, so each holder keeps a reference to its adapter.
     */
    public class RankingHolder extends RecyclerView.ViewHolder {
        protected TextView         nameText;
        protected TextView         scoreText;
        protected CardView         cardView;


        public RankingHolder(View v, Context context) {
            super(v);

            nameText         = (TextView) v.findViewById(R.id.text_Game);
            scoreText        = (TextView) v.findViewById(R.id.score_text);
            cardView         = (CardView) v.findViewById(R.id.card_view);
        }
    }

    @Override
    public void onBindViewHolder(RankingHolder holder, int position) {

        UserJogos item      = scores.get(position);
        String nome = item.username;
        // The name falls back from username to the part of the email before its first "@", then to
        // "***" when neither gives one.
        if (nome == null) {
            String email = item.email;
            if (email == null) {

                holder.nameText.setText("***");
            } else {
                int end = email.indexOf("@");
                // end > 0 needs at least one character before "@". "ana@x" shows "ana", while "@x"
                // (0) or an address without "@" (-1) shows "***".
                if (end > 0) {
                    String name = item.email.substring(0, end);
                    holder.nameText.setText(name);
                } else {
                    holder.nameText.setText("***");
                }
            }
        } else {
            holder.nameText.setText(nome);
        }
        // Groups thousands by the card's locale and rounds half up to no decimals. 1234567.5 shows
        // "1,234,568" in English and "1.234.568" in German.
        holder.scoreText.setText(String.format(holder.cardView.getResources().getConfiguration().locale, "%1$,.0f", Double.valueOf(item.pontuacaop)));
    }

    @Override
    public RankingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ranking_activity, parent, false);
        RankingHolder holder = new RankingHolder(v,context);

        return holder;
    }

    @Override
    public int getItemCount() {
        return scores.size();
    }

}
