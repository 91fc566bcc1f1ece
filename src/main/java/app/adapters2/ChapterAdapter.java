package app.adapters2;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.progress.ProgressActivity;

import java.util.List;

/**
 * Shows BookInfo rows. Tapping a row that has a link asks whether to mark all of its chapters
 * unread (OK) or read (the other button). Either choice writes the preferences and reopens
 * ProgressActivity.
 */
public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterHolder> {
    public List<BookInfo> items;
    public SparseBooleanArray checkedItems;
    private ChapterClickListener listener;
    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    /**
     * A null list is rejected here, so getItemCount and binding can use items directly.
     */
    public ChapterAdapter(List<BookInfo> modelData, ChapterClickListener listener) {
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.listener = listener;
        this.items = modelData;
        checkedItems = new SparseBooleanArray();
    }

    public static final class ChapterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener  {
        public TextView titleText;
        public TextView subtitleText;
        public TextView detailText;
        private SelectionListener listener;
        private SharedPreferences prefs;
        int mode;

        public ChapterHolder(View v) {
            super(v);

            titleText    = (TextView) v.findViewById(R.id.text_Version);
            subtitleText = (TextView) v.findViewById(R.id.subtitle);
            detailText   = (TextView) v.findViewById(R.id.detail);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);

            // The theme mode is read once per holder, so changing "modo" only affects holders
            // created after that.
            prefs = v.getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);
            mode= prefs.getInt("modo", 0);

            // Modes 1 and 15 use white title and subtitle text with the accent colour for detail.
            if (mode == 1 || mode==15) {
                titleText.setTextColor(Color.WHITE);
                subtitleText.setTextColor(Color.WHITE);

                detailText.setTextColor(ThemeUtils.getColorFromAttr(v.getContext(), R.attr.colorSecondaryAccent));

            } else {

                // Only the title colour is set here. Subtitle and detail keep their layout
                // colours.
                titleText.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black87));

            }
        }

        public void setListener(SelectionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            listener.onItemSelected(v, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemSelected(v, getPosition(), true);
            return true;
        }


        public interface SelectionListener {
            void onItemSelected(View v, int position, boolean longClick);
        }

    }

    public interface ChapterClickListener {
        void onItemClick(View v, int position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ChapterHolder holder, final int position) {
        final BookInfo info = items.get(position);


        holder.titleText.setText(String.valueOf(info.shortName));
        holder.subtitleText.setText(info.summary);
        holder.detailText.setText(info.subtitle);

        // Highlight the rows at positions 0, 6 and 11
        if (position ==0 || position==6 || position==11 ){
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.greyA));
            holder.titleText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.theme_light_primary));
            holder.detailText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.theme_light_primary));
            holder.subtitleText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.theme_light_primary));

        }

        // Positions missing from checkedItems count as not activated.
        holder.itemView.setActivated(checkedItems.get(position, false));


        // A new listener is set on every bind so that it captures this row's BookInfo.
        holder.setListener(new ChapterHolder.SelectionListener() {
            @Override
            public void onItemSelected(View v, int position, boolean longClick) {
                // The outer listener is called on every tap, before any dialog, including rows
                // without a link.
                listener.onItemClick(v, position);

                // Rows without a link show no dialog.
                if (info.link !=null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(holder.titleText.getContext());

                builder.setTitle(holder.titleText.getContext().getString(R.string.txt_importante));
                    builder.setMessage(holder.titleText.getContext().getString(R.string.txt_marcartudo,info.shortName))
                        .setPositiveButton(holder.titleText.getContext().getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                   if (info.link != null) {

                                    // These fields are reassigned on every confirmation and are
                                    // shared by all rows.
                                    backupManager = new BackupManager(holder.titleText.getContext());
                                    prefs = holder.titleText.getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);
                                    editor = prefs.edit();

                                    // For a book with 3 chapters this writes read_<link>_1 to
                                    // read_<link>_3 as false and readtotal_<link> as 0. The
                                    // chapter count is fetched again on each pass.
                                    for (int l = 1; l <= ThemeUtils.getChapterCount(info.link); l++) {
                                        editor.putBoolean("read_" + info.link + "_" + l, false);
                                    }
                                    editor.putInt("readtotal_" + info.link, 0);
                                    // commit() writes synchronously, so ProgressActivity sees the
                                    // new values when it starts. dataChanged() then asks for a
                                    // backup of the changed data.
                                    editor.commit();
                                    backupManager.dataChanged();

                                    dialog.dismiss();
                                    try {

                                        Intent intent = new Intent(holder.titleText.getContext(), ProgressActivity.class);
                                        holder.titleText.getContext().startActivity(intent);
                                        ((Activity)(holder.titleText.getContext())).finish();



                                    } catch (Exception e) {
                                    }
                                } else {

                                    dialog.dismiss();
                                }
                            }
                        })

                        .setNegativeButton(holder.titleText.getContext().getString(R.string.txt_naook), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (info.link != null) {

                                    backupManager = new BackupManager(holder.titleText.getContext());
                                    prefs = holder.titleText.getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);
                                    editor = prefs.edit();

                                    // cont ends equal to the chapter count, or 0 when the count is
                                    // below 1.
                                    int cont=0;
                                    for (int l = 1; l <= ThemeUtils.getChapterCount(info.link); l++) {
                                        editor.putBoolean("read_" + info.link + "_" + l, true);
                                        cont++;
                                    }
                                    editor.putInt("readtotal_" + info.link, cont);
                                    editor.commit();
                                    backupManager.dataChanged();

                                    dialog.dismiss();
                                    try {

                                        Intent intent = new Intent(holder.titleText.getContext(), ProgressActivity.class);
                                        holder.titleText.getContext().startActivity(intent);
                                        ((Activity)(holder.titleText.getContext())).finish();



                                    } catch (Exception e) {
                                    }
                                } else {

                                    dialog.dismiss();
                                }
                            }
                        }).show();
            }
            }
        });

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ChapterHolder onCreateViewHolder(ViewGroup parent,
                                            int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.linha_chapter, parent, false);
        ChapterHolder vh = new ChapterHolder(v);
        return vh;
    }
}
