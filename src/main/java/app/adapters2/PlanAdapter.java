/*
 * Lists reading-plan entries as rows with a title and a checkbox, and persists each checkbox into
 * the private "Options" preferences. Tapping a row opens a plan text screen. Checkbox state lives
 * in two places that the click handler keeps in step: the preference keyed by the item's footer,
 * and the item's enabled flag, which the next bind reads. Row taps go through the holder's action
 * listener, which is replaced on every bind. They are routed by ThemeUtils checks on the item's
 * subtitle plus its backgroundColor, and row 0 of devotional plans goes to a separate activity.
 */
package app.adapters2;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.DevPlanoTextoActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.NewPlanoTexto;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.newplano.ReflexaoTextoActivityAnimation;

import java.util.List;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.PlanHolder> {
    private PlanListener listener;
    public SparseBooleanArray selected;
    public List<BookInfo> items;
    public Context context;
    private SharedPreferences prefs;
    private BackupManager bkpmanager;
    private SharedPreferences.Editor editor;

    public PlanAdapter(List<BookInfo> modelData, Context context, PlanAdapter.PlanListener listener) {
        // A null list is rejected up front; the context is dereferenced right away to open
        // preferences, so it must be non-null too.
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.listener = listener;
        items = modelData;
        this.context = context;
        selected = new SparseBooleanArray();
        this.bkpmanager = new BackupManager(this.context);
        prefs  =  this.context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    @Override
    public PlanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.plan_item, parent, false);
        return new PlanHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlanHolder holder, final int position) {
        BookInfo item = items.get(position);
        holder.title.setText(String.valueOf(item.shortName));
        // Checked state comes from item.enabled, not from preferences. The footer tag must be
        // non-null, since its toString becomes the preference key when the box is clicked.
        holder.checkBox.setChecked(item.enabled);
        holder.checkBox.setTag(item.footer);
        holder.itemView.setActivated(selected.get(position, false));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both branches store the box's new checked state under the same key; isChecked
                // already reflects the toggle when onClick runs.
                if (holder.checkBox.isChecked()){

                    editor.putBoolean(holder.checkBox.getTag().toString(), true);

                } else{
                    editor.putBoolean(holder.checkBox.getTag().toString(), false);
                }
                editor.commit();
                // Updating the item keeps the checkbox correct when this row is recycled and bound
                // again, because binding reads enabled rather than the stored preference.
                item.enabled = holder.checkBox.isChecked();

            }
        });
        holder.setListener(new PlanHolder.PlanActionListener() {
            // item is the one captured at this bind, while position is read from the holder at tap
            // time.
            @Override public void onItemAction(View v, int position, boolean longClick) {
                // Daily-devotional plans use this routing for every tap whatever backgroundColor
                // holds; the first-day and weekly branches apply only for specific backgroundColor
                // values.
                if (ThemeUtils.hasDailyDevotional(item.subtitle)){
                    // Row 0 opens DevPlanoTextoActivity with EXTRA_TAB_VER 0. Later rows open
                    // NewPlanoTexto with the position shifted down by one, so row 3 sends 2 and
                    // text entries are numbered from the second row.
                    if (position == 0) {
                        Intent n = new Intent(context, DevPlanoTextoActivity.class);
                        n.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, item.subtitle);
                        n.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, item.backgroundColor);
                        n.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, position);
                        n.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, item.sortOrder);
                        n.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(n);
                    } else {
                        Intent i = new Intent(context, NewPlanoTexto.class);
                        i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, item.subtitle);
                        i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, item.backgroundColor);
                        i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, position - 1);
                        i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, item.sortOrder);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(i);
                    }

                } else if (ThemeUtils.hasFirstDayDevotional(item.subtitle) && item.backgroundColor == 0 ){

                    if (position == 0) {
                        Intent n = new Intent(context, DevPlanoTextoActivity.class);
                        n.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, item.subtitle);
                        n.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, item.backgroundColor);
                        n.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, position);
                        n.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, item.sortOrder);
                        n.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(n);
                    } else {
                        Intent i = new Intent(context, NewPlanoTexto.class);
                        i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, item.subtitle);
                        i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, item.backgroundColor);
                        i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, position - 1);
                        i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, item.sortOrder);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(i);
                    }
                }  else if (ThemeUtils.hasWeeklyDevotional(item.subtitle) && item.backgroundColor == 0 || ThemeUtils.hasWeeklyDevotional(item.subtitle) && item.backgroundColor == 7
                        || ThemeUtils.hasWeeklyDevotional(item.subtitle) && item.backgroundColor == 14  || ThemeUtils.hasWeeklyDevotional(item.subtitle) && item.backgroundColor == 21
                        || ThemeUtils.hasWeeklyDevotional(item.subtitle) &&  item.backgroundColor == 28  || ThemeUtils.hasWeeklyDevotional(item.subtitle) &&  item.backgroundColor == 35
                        || ThemeUtils.hasWeeklyDevotional(item.subtitle) &&  item.backgroundColor == 42 || ThemeUtils.hasWeeklyDevotional(item.subtitle) &&  item.backgroundColor == 49
                        || ThemeUtils.hasWeeklyDevotional(item.subtitle) &&  item.backgroundColor == 56 || ThemeUtils.hasWeeklyDevotional(item.subtitle) &&  item.backgroundColor == 63
                        || ThemeUtils.hasWeeklyDevotional(item.subtitle) &&  item.backgroundColor == 70 || ThemeUtils.hasWeeklyDevotional(item.subtitle) &&  item.backgroundColor == 77
                        || ThemeUtils.hasWeeklyDevotional(item.subtitle) &&  item.backgroundColor == 84){

                    if (position == 0) {
                        Intent n = new Intent(context, DevPlanoTextoActivity.class);
                        n.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, item.subtitle);
                        n.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, item.backgroundColor);
                        n.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, position);
                        n.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, item.sortOrder);
                        n.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(n);
                    } else {
                        Intent i = new Intent(context, NewPlanoTexto.class);
                        i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, item.subtitle);
                        i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, item.backgroundColor);
                        i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, position - 1);
                        i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, item.sortOrder);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        context.startActivity(i);
                    }
                } else {
                    Intent i = new Intent(context, NewPlanoTexto.class);
                    i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_PLANO, item.subtitle);
                    i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB, item.backgroundColor);
                    i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_VER, position);
                    i.putExtra(ReflexaoTextoActivityAnimation.EXTRA_TAB_TOTAL, item.sortOrder);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startActivity(i);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface PlanListener {
    }

    /**
     * Registers for taps and long presses on the whole row and forwards both to the action
     * listener set at bind, with the longClick flag telling them apart.
     */
    public static final class PlanHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,
            View.OnLongClickListener {
        public TextView title;
        public CheckBox checkBox;
        private PlanActionListener listener;
        public interface PlanActionListener {
            void onItemAction(View v, int position, boolean longClick);
        }
        public PlanHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_plan);
            title = (TextView) itemView.findViewById(R.id.text_plan);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setListener(PlanActionListener listener) {
            this.listener = listener;
        }

        @Override public void onClick(View v) {
            // The position is taken when the tap happens; the listener must already be set by a
            // bind, or this call has nothing to forward to.
            listener.onItemAction(v, getPosition(), false);
        }

        @Override public boolean onLongClick(View v) {
            listener.onItemAction(v, getPosition(), true);
            // Returning true consumes the long press, so no tap click follows it.
            return true;
        }
    }

}
