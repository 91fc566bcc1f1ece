/*
 * Binds BookInfo rows to inflated menu-list views, each showing a title, an icon and a progress
 * bar. Taps and long presses on a row both reach one ItemClickListener as a plain item click. Each
 * holder wires its own row clicks to an action listener, and the adapter installs a fresh one on
 * every bind. The selected array decides which rows are drawn as activated.
 */
package app.adapters2;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;

import java.util.List;

public class ItemAdapter2 extends RecyclerView.Adapter<ItemAdapter2.ItemHolder> {
    private ItemClickListener listener;
    /**
     * Maps adapter positions to selection flags; a position absent from it binds as not activated.
     */
    public SparseBooleanArray selected;
    public List<BookInfo> items;

    public ItemAdapter2(List<BookInfo> modelData, ItemAdapter2.ItemClickListener listener) {
        // A null list is rejected at once, because getItemCount and binding read it without
        // checks.
        if (modelData == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.listener = listener;
        items = modelData;
        selected = new SparseBooleanArray();
    }
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.menupluslist, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        BookInfo item = items.get(position);
        holder.title.setText(String.valueOf(item.shortName));
        // Icon visibility comes from item.textColor and progress-bar visibility from item.iconRes,
        // while the progress amount comes from item.backgroundColor. These fields must therefore
        // hold View visibility constants and a progress value.
        holder.icon.setVisibility(item.textColor);
        holder.icon.setImageDrawable(item.icon);
        holder.progress.setProgress(item.backgroundColor);
        holder.progress.setVisibility(item.iconRes);
        holder.itemView.setActivated(selected.get(position, false));
        holder.setListener(new ItemHolder.ItemActionListener() {
            // The longClick flag is dropped here, so a long press reaches the listener exactly
            // like a tap.
            @Override public void onItemAction(View v, int position, boolean longClick) {

                listener.onItemClick(v, position);

            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(View v, int position);
    }

    public static final class ItemHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener,
            View.OnLongClickListener {
        public TextView title;
        public ImageView icon;
         public ProgressBar progress;
        private ItemActionListener listener;
        public interface ItemActionListener {
            void onItemAction(View v, int position, boolean longClick);
        }
        public ItemHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title_search);
            icon = itemView.findViewById(R.id.imageView_search);
            progress = itemView.findViewById(R.id.progressView_search);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void setListener(ItemActionListener listener) {
            this.listener = listener;
        }

        @Override public void onClick(View v) {
            // The position is read at click time rather than captured when the row was bound.
            listener.onItemAction(v, getPosition(), false);
        }

        @Override public boolean onLongClick(View v) {
            listener.onItemAction(v, getPosition(), true);
            // Returning true consumes the long press, so no tap click follows it.
            return true;
        }
    }
}
