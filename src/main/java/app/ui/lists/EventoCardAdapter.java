/*
 * RecyclerView adapter that shows a list of EventoCard items as cards inflated from
 * item_layout_card, filling the name, age, address and church text views. A tap or long press on a
 * card reaches its CardViewHolder. The holder passes the view and position to the
 * OnCardClickListener set at bind time. That listener calls the adapter's OnItemClickListener
 * without the long-press flag, so both presses look the same to the outer listener. Exceptions
 * thrown while binding or handling clicks are caught and discarded.
 */
package app.ui.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.EventoCard;

import java.util.List;

public class EventoCardAdapter extends RecyclerView.Adapter<EventoCardAdapter.CardViewHolder> {
    public Context context;
    private EventoCardAdapter.OnItemClickListener listener;
    /**
     * Must not be null, since getItemCount and binding read it directly.
     */
    List<EventoCard> cards;

    public EventoCardAdapter(List<EventoCard> cards, Context context, EventoCardAdapter.OnItemClickListener listener) {
        this.cards = cards;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Static accessor the anonymous click listener below uses to reach the private listener field.
     */
    static EventoCardAdapter.OnItemClickListener getListener(EventoCardAdapter adapter) {
        return adapter.listener;
    }

    @Override
    public void onBindViewHolder(EventoCardAdapter.CardViewHolder holder, int position) {
        // Any exception here, such as a position outside the list, is swallowed. The recycled
        // holder then keeps the text and click listener of the item it showed before.
        try {
            holder.nameText.setText(this.cards.get(position).name);
            holder.ageText.setText(this.cards.get(position).age);
            holder.addressText.setText(this.cards.get(position).endereco);
            holder.churchText.setText(this.cards.get(position).igreja);
            // Holders are recycled, so each bind replaces the listener left by the previous item.
            holder.setClickListener(new EventoCardAdapter.CardViewHolder.OnCardClickListener() {
                @Override
                public void onItemClick(View view, int clickedPosition, boolean longClick) {
                    // The longClick flag is dropped, so the outer listener gets the same call for
                    // short and long presses.
                    EventoCardAdapter.getListener(EventoCardAdapter.this).onItemClick(view, clickedPosition);
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public EventoCardAdapter.CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_card, parent, false);
        return new EventoCardAdapter.CardViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return this.cards.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView addressText;
        CardView cardView;
        TextView churchText;
        TextView ageText;
        TextView nameText;
        private EventoCardAdapter.CardViewHolder.OnCardClickListener clickListener;

        ImageView photoImage;

        public interface OnCardClickListener {
            void onItemClick(View view, int position, boolean longClick);
        }

        CardViewHolder(View view) {
            super(view);
            this.cardView = view.findViewById(R.id.cardView);
            this.nameText = view.findViewById(R.id.nameText);
            this.ageText = view.findViewById(R.id.ageText);
            this.photoImage = view.findViewById(R.id.photoImage);
            this.churchText = view.findViewById(R.id.churchText);
            this.addressText = view.findViewById(R.id.addressText);
            // The holder registers itself for both click kinds on the whole item view, not only on
            // cardView.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        public void setClickListener(EventoCardAdapter.CardViewHolder.OnCardClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View view) {
            try {
                // If no listener has been set yet, the NullPointerException is swallowed and the
                // tap does nothing.
                this.clickListener.onItemClick(view, this.getPosition(), false);
            } catch (Exception ignored) {
            }
        }

        @Override
        public boolean onLongClick(View view) {
            try {
                this.clickListener.onItemClick(view, this.getPosition(), true);
            } catch (Exception ignored) {
            }
            // Returning true consumes the long press, so the view does not also report a normal
            // click for the same touch.
            return true;
        }
    }
}
