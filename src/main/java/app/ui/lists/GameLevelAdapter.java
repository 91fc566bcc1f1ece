/*
 * RecyclerView adapter that shows question-game levels as cards from card_layout_vista, each with
 * title, subtitle, a Picasso-loaded cover and a progress bar. A level code from "001" to "016"
 * sets the progress and the starting question. Binding stores the row's level code, title, id and
 * two point totals as tags on the card view. The click handler reads those tags back, offers a
 * dialog, and starts GamePerguntasActivity with a Bundle describing the chosen mode.
 * progressFraction and levelIndex are two lookups over the same sixteen codes: the fraction equals
 * (index + 1) / 16.
 */
package app.ui.lists;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.JogoModel;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.game.GamePerguntasActivity;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GameLevelAdapter extends RecyclerView.Adapter<GameLevelAdapter.GameViewHolder> {
    public Context context;
    private List<JogoModel> games;

    public GameLevelAdapter(List<JogoModel> games, Context context) {
        this.games = games;
        this.context = context;
    }

    /**
     * Maps a zero-padded level code "00n" to n/16, so "008" gives 0.5 and "016" gives 1.0. Any
     * other string, including an unpadded "8", leaves 0.0. A null argument makes the string switch
     * throw NullPointerException, which the caller avoids by checking for null first.
     */
    public double progressFraction(String level) {
        double result = 0.0;
        Log.v("Entrei 7", level + " ");
        switch (level) {
            case "001":
                result = 0.0625;
                break;
            case "002":
                result = 0.125;
                break;
            case "003":
                result = 0.1875;
                break;
            case "004":
                result = 0.25;
                break;
            case "005":
                result = 0.3125;
                break;
            case "006":
                result = 0.375;
                break;
            case "007":
                result = 0.4375;
                break;
            case "008":
                result = 0.5;
                break;
            case "009":
                result = 0.5625;
                break;
            case "010":
                result = 0.625;
                break;
            case "011":
                result = 0.6875;
                break;
            case "012":
                result = 0.75;
                break;
            case "013":
                result = 0.8125;
                break;
            case "014":
                result = 0.875;
                break;
            case "015":
                result = 0.9375;
                break;
            case "016":
                result = 1;
                break;
        }
        return result;
    }

    @Override
    public void onBindViewHolder(GameViewHolder holder, int position) {
        // Throws IndexOutOfBoundsException if the list shrank without the adapter being notified.
        JogoModel newList = this.games.get(position);
        holder.titleText.setText(newList.titulo);
        holder.subtitleText.setText(newList.subtitulo);
        // Picasso loads the cover asynchronously and shows progress_background both while loading
        // and when loading fails.
        Picasso.get().load(newList.foto).placeholder(R.drawable.progress_background).error(R.drawable.progress_background).into(holder.coverImage);
        // With a null perguntalast, the progress bar and text are reset to zero.
        if (newList.perguntalast != null) {
            // The cast truncates: "003" gives 0.1875 * 100 = 18.75, which becomes 18, shown as
            // "18%", while "016" gives 100.
            int percentage = (int) (this.progressFraction(newList.perguntalast) * 100.0);
            String progressText = String.format("%d%%", percentage);
            holder.progressBar.setProgress(percentage);
            holder.progressText.setText(progressText);
        } else {
            holder.progressBar.setProgress(0);
            holder.progressText.setText(String.format("%d%%", 0));
        }
        // The tag keys are string resource ids, which setTag(int, Object) requires. The click
        // handler reads values from the view these tags are on, so they always belong to the item
        // most recently bound to this card.
        holder.cardView.setTag(R.string.tipoperguntas, newList.perguntalast);
        holder.cardView.setTag(R.string.nomelistaperguntas, newList.titulo);
        holder.cardView.setTag(R.string.hashlistaperguntas, newList.id);
        // The (int) casts drop any fractional points. The values are boxed as Integer because the
        // rank handler unboxes them with an (Integer) cast.
        holder.cardView.setTag(R.string.nivelpontos, Integer.valueOf((int) newList.pontuacaop));
        holder.cardView.setTag(R.string.pontos, Integer.valueOf((int) newList.pontuacaopT));
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // A missing level tag becomes the string "null" here, so only cards exactly at
                // "016" get the two-button dialog. That dialog offers training mode or dismissal,
                // without the ranked option.
                if (String.valueOf(view.getTag(R.string.tipoperguntas)).contentEquals("016")) {
                    new AlertDialog.Builder(GameLevelAdapter.this.context).setTitle(GameLevelAdapter.this.context.getString(R.string.dialog_title)).setMessage(GameLevelAdapter.this.context.getString(R.string.dialog_message)).setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener()  {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent app = new Intent(GameLevelAdapter.this.context, GamePerguntasActivity.class);
                            Bundle bundle = new Bundle();
                            // The level id travels as a string under "tipo"; a null id becomes
                            // "null".
                            bundle.putString("tipo", String.valueOf(view.getTag(R.string.hashlistaperguntas)));
                            bundle.putString("modojogo", "perguntastreino");
                            bundle.putInt("totalpontos", 0);
                            bundle.putInt("totalpontoslocal", 0);
                            // Training mode always starts with zero points and a starting question
                            // of -1.
                            bundle.putInt("perguntainicial", -1);
                            app.putExtras(bundle);
                            view.getContext().startActivity(app);
                        }
                    }).setNeutralButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    }).show();
                } else {
                    // For any other level the dialog has three choices: the positive button starts
                    // ranked mode, the negative one starts training mode and the neutral one only
                    // closes the dialog.
                    new AlertDialog.Builder(GameLevelAdapter.this.context).setTitle(GameLevelAdapter.this.context.getString(R.string.dialog_title)).setMessage(GameLevelAdapter.this.context.getString(R.string.dialog_message)).setPositiveButton(R.string.dialog_rank, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent app = new Intent(GameLevelAdapter.this.context, GamePerguntasActivity.class);
                            Bundle bundle = new Bundle();
                            // Safe unboxing, because binding always stores these two tags as
                            // Integer values.
                            int totalpontos = (Integer) view.getTag(R.string.pontos);
                            int totalpontoslocal = (Integer) view.getTag(R.string.nivelpontos);
                            // For example "005" gives 4. A card with no saved level reaches here
                            // as "null" and starts ranked mode with -1.
                            int perguntainicial = GameLevelAdapter.this.levelIndex(String.valueOf(view.getTag(R.string.tipoperguntas)));
                            bundle.putString("tipo", String.valueOf(view.getTag(R.string.hashlistaperguntas)));
                            bundle.putString("modojogo", "perguntasrank");
                            bundle.putInt("totalpontos", totalpontos);
                            bundle.putInt("totalpontoslocal", totalpontoslocal);
                            bundle.putInt("perguntainicial", perguntainicial);
                            app.putExtras(bundle);
                            view.getContext().startActivity(app);
                        }
                    }).setNegativeButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent app = new Intent(GameLevelAdapter.this.context, GamePerguntasActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("tipo", String.valueOf(view.getTag(R.string.hashlistaperguntas)));
                            // Same training launch as the "016" branch: zero points and starting
                            // question -1.
                            bundle.putString("modojogo", "perguntastreino");
                            bundle.putInt("totalpontos", 0);
                            bundle.putInt("totalpontoslocal", 0);
                            bundle.putInt("perguntainicial", -1);
                            app.putExtras(bundle);
                            view.getContext().startActivity(app);
                        }
                    }).setNeutralButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {}
                    }).show();
                }
            }
        });
    }

    @Override
    public GameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so RecyclerView adds the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout_vista, parent, false);
        return new GameViewHolder(v, this.context);
    }

    @Override
    public int getItemCount() {
        return this.games.size();
    }

    /**
     * Maps a zero-padded level code "00n" to n - 1, so "001" gives 0 and "016" gives 15. Any other
     * non-null string returns -1. A null argument throws NullPointerException from the string
     * switch.
     */
    public int levelIndex(String level) {
        int result = -1;
        switch (level) {
            case "001":
                result = 0;
                break;
            case "002":
                result = 1;
                break;
            case "003":
                result = 2;
                break;
            case "004":
                result = 3;
                break;
            case "005":
                result = 4;
                break;
            case "006":
                result = 5;
                break;
            case "007":
                result = 6;
                break;
            case "008":
                result = 7;
                break;
            case "009":
                result = 8;
                break;
            case "010":
                result = 9;
                break;
            case "011":
                result = 10;
                break;
            case "012":
                result = 11;
                break;
            case "013":
                result = 12;
                break;
            case "014":
                result = 13;
                break;
            case "015":
                result = 14;
                break;
            case "016":
                result = 15;
                break;
        }
        return result;
    }

    public static class GameViewHolder extends RecyclerView.ViewHolder {
        protected ImageView coverImage;
        protected CardView cardView;
        protected TextView titleText;
        protected TextView subtitleText;
        protected TextView progressText;
        protected ProgressBar progressBar;

        /**
         * Looks up the six views by id in the inflated card_layout_vista layout. A missing id
         * leaves that field null, and binding would then fail with NullPointerException.
         */
        public GameViewHolder(View view, Context context) {
            super(view);
            this.coverImage = view.findViewById(R.id.cover_image);
            this.titleText = view.findViewById(R.id.title_text);
            this.cardView = view.findViewById(R.id.cardView);
            this.subtitleText = view.findViewById(R.id.subtitle_text);
            this.progressText = view.findViewById(R.id.progress_text);
            this.progressBar = view.findViewById(R.id.progress_indicator);
        }
    }
}
