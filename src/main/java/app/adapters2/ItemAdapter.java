/*
 * Shows a list of BookInfo entries as grid cells in a RecyclerView, filling each cell's title,
 * icon, summary and subtitle from its entry. The adapter reads from its items list and a map of
 * activated positions on every bind. replaceItems swaps in a copied list and redraws. Each view
 * holder reads a stored display mode once, when it is created, to pick text colours. On every bind
 * the adapter gives the holder a new action listener that sends both taps and long presses to the
 * adapter's click listener.
 */
package app.adapters2;

import com.pelnevio.bibleoffline_pt_ra.R;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ItemViewHolder> {

    private OnItemClickListener listener;
    /**
     * Positions missing from this map bind as not activated; keys are positions, so replaceItems
     * leaves them where they are.
     */
    public SparseBooleanArray activatedItems;
    public List<BookInfo> items;

    public ItemAdapter(List<BookInfo> items, OnItemClickListener listener) {
        if (items == null) {
            // Rejecting null here lets getItemCount and onBindViewHolder use items without a null
            // check.
            throw new IllegalArgumentException("modelData must not be null");
        }

        this.listener = listener;
        this.items = items;
        this.activatedItems = new SparseBooleanArray();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        BookInfo item = items.get(position);
        holder.titleView.setText(String.valueOf(item.shortName));
        holder.iconView.setImageDrawable(item.placeholder);
        holder.subtitleView.setText(item.summary);
        holder.detailView.setText(item.subtitle);
        // Holders are recycled, so the activated state is set again on every bind rather than kept
        // from an earlier position.
        holder.itemView.setActivated(activatedItems.get(position, false));
        // The tag carries the item's link so code that receives the clicked view can read it.
        holder.itemView.setTag(item.link);

        // When enabled is null the title's typeface is left untouched.
        if (item.enabled != null) {
            if (item.enabled) {
                holder.titleView.setTypeface(holder.titleView.getTypeface(), Typeface.BOLD);
            } else {
                // Typeface.create with NORMAL makes a non-bold version of the current family,
                // undoing the BOLD style set in the other branch.
                holder.titleView.setTypeface(Typeface.create(holder.titleView.getTypeface(), Typeface.NORMAL));
            }
        }

        // The long-click flag is dropped here, so taps and long presses reach onItemClick the same
        // way.
        holder.setListener(new ItemViewHolder.OnItemActionListener() {
            @Override
            public void onItemAction(View view, int position, boolean action) {
                listener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void replaceItems(List<BookInfo> items) {
        // Copying into a new list means later changes to the caller's list do not reach the
        // adapter.
        this.items = new ArrayList<BookInfo>();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    public static final class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView titleView;
        public ImageView iconView;
        public TextView subtitleView;
        public TextView detailView;
        int mode;
        private OnItemActionListener listener;
        private SharedPreferences preferences;

        public ItemViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.titleView);
            iconView = itemView.findViewById(R.id.iconView);
            subtitleView = itemView.findViewById(R.id.subtitleView);
            detailView = itemView.findViewById(R.id.detailView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            // Only mode 1 or 15 sets white text and colorPrimary details; any other value,
            // including the default 0, changes only the title colour.
            preferences = itemView.getContext().getSharedPreferences("Options", Context.MODE_PRIVATE);
            mode = preferences.getInt("modo", 0);
            if (mode == 1 || mode == 15) {
                titleView.setTextColor(Color.WHITE);
                subtitleView.setTextColor(Color.WHITE);
                detailView.setTextColor(ThemeUtils.getColorFromAttr(itemView.getContext(), R.attr.colorPrimary));
            } else {
                titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.colorPrimaryDark));
            }
        }

        public void setListener(OnItemActionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            // The position is read when the click happens, and the listener must already have been
            // set by onBindViewHolder.
            listener.onItemAction(view, getPosition(), false);
        }

        @Override
        public boolean onLongClick(View view) {
            listener.onItemAction(view, getPosition(), true);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }


        public interface OnItemActionListener {
            void onItemAction(View view, int position, boolean longClick);
        }

    }
}
