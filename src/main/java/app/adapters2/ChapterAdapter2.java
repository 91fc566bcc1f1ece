/*
 * Shows a list of strings as tappable text rows in a RecyclerView and passes each tap, with the
 * row's position, to a caller-supplied listener.
 */
package app.adapters2;

import com.pelnevio.bibleoffline_pt_ra.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ChapterAdapter2 extends RecyclerView.Adapter<HeaderViewHolder> {
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private   List<String> items;
    private   Integer selected;
    private ItemClickListener listener;

    public ChapterAdapter2(List<String> items, Integer selected, ItemClickListener listener) {
        this.items = items;
        this.selected = selected;
        this.listener = listener;
    }




    /**
     * The listener must be non-null, since it is called without a check.
     */
    private void dispatchClick(int pos, View v) {
      listener.onItemClick(v, pos);
    }

    @Override
    public void onBindViewHolder(HeaderViewHolder holder, final int position) {
        String item = items.get(position);
            holder.headerText.setText(item);

        holder.headerText.setTextSize(18);
        holder.headerText.setTextColor(ContextCompat.getColor(holder.headerText.getContext(), R.color.cor_letra_principal));

        // Positions are zero-based, so the 40th row and every row after it use custom_item_apc;
        // earlier rows use custom_item.
        if (position >= 39) {
            holder.headerText.setBackgroundResource(R.color.custom_item_apc);
        }else {
            holder.headerText.setBackgroundResource(R.color.custom_item);
        }

            // The listener is set again on every bind, so a recycled row reports the position it
            // was last bound to.
            holder.headerText.setOnClickListener(v ->
            dispatchClick(position, v) );
        }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public HeaderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.versiculo_item, parent, false);
        return new HeaderViewHolder(view);
    }


    }
