/*
 * Binds a list of BookInfo rows to version entries, each with a title, an icon and a progress bar,
 * and reports taps to a SelectionListener. On every bind the recycled PickerHolder gets a new
 * PickerClickListener. The holder listens for click and long click on its root view and passes
 * either one, with its position, on to onItemSelected.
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

public class VersionPickerAdapter extends RecyclerView.Adapter<VersionPickerAdapter.PickerHolder> {

    private SelectionListener listener;
    /**
     * Keyed by adapter position: a true entry marks that row as activated, and a position with no
     * entry reads as false when it is bound.
     */
    public SparseBooleanArray selectedItems;
    public List<BookInfo> items;


    /**
     * The list is stored by reference rather than copied, so the row count and the bound data
     * follow whatever the caller's list holds.
     */
    public VersionPickerAdapter(List<BookInfo> data, SelectionListener listener) {
        if (data == null) {
            throw new IllegalArgumentException("modelData must not be null");
        }
        this.listener = listener;
        this.items = data;
        selectedItems = new SparseBooleanArray();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PickerHolder holder, int position) {
        BookInfo model = items.get(position);
        holder.titleView.setText(String.valueOf(model.shortName));
        // Visibility is read straight from textColor here and from iconRes for the progress bar
        // below, so those fields must hold View visibility constants; backgroundColor supplies the
        // progress value.
        holder.iconView.setVisibility(model.textColor);
        holder.iconView.setImageDrawable(model.icon);
        holder.progressBar.setProgress(model.backgroundColor);
        holder.progressBar.setVisibility(model.iconRes);

        holder.itemView.setActivated(selectedItems.get(position, false));

        // A fresh listener is set on each bind because holders are reused for other positions; the
        // long-click flag is dropped, so both gestures reach onItemSelected the same way.
        holder.setClickListener(new PickerHolder.PickerClickListener() {
            @Override
            public void onItemClick(View v, int i, boolean b) {
                listener.onItemSelected(v, i);
            }
        });
    }


    @Override
    public PickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View i = LayoutInflater.from(parent.getContext()).inflate(R.layout.version_picker_item, parent, false);

        return new PickerHolder(i);
    }


    public interface SelectionListener {
        public void onItemSelected(View v, int i);
    }

    public static final class PickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView titleView;
        public ImageView iconView;

        public ProgressBar progressBar;
        private PickerClickListener clickListener;


        public PickerHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.textParansha);
            iconView = (ImageView) view.findViewById(R.id.iconAppDownload);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        public void setClickListener(PickerClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View view) {

            clickListener.onItemClick(view, getPosition(), false);

        }

        @Override
        public boolean onLongClick(View view) {

            // Returning true consumes the long press, so no ordinary click follows it.
            clickListener.onItemClick(view, getPosition(), true);

            return true;
        }


        public interface PickerClickListener {
            public void onItemClick(View v, int pos, boolean longclick);


        }


    }
}
