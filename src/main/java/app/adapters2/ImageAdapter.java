/*
 * Shows a list of PlanItem entries as cards inflated from R.layout.filme. Each card shows the
 * item's title and a JPEG that Picasso fetches from a URL built from a base URL and the item's
 * key. The base URL is read once, when the adapter is built, so every bind uses that same value. A
 * tap on a card passes the position it was bound at to the ItemClickListener given through
 * setListener.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageHolder> {
    private List<PlanItem> items;
    public Context context;
    String baseUrl="";

    /**
     * Called directly from the card click handler, so it has to be set through setListener before
     * any card can be tapped.
     */
    private ItemClickListener listener;

    public ImageAdapter(final List<PlanItem> modelData, Context context) {

        this.items = modelData;
        this.context = context;
        baseUrl= ThemeUtils.getBaseUrl();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ImageHolder holder, final int position) {
        PlanItem item = items.get(position);

        // With key "abc" the URL is the base URL followed by "/drawable/abc.jpg".
        String thumb=baseUrl+"/drawable/"+item.key+".jpg";
        // The logo drawable shows while the image loads and again if the load fails. Loading into
        // a recycled ImageView replaces any request still pending for it.
        Picasso.get().load(thumb).placeholder(R.drawable.logo).error(R.drawable.logo).into(holder.imageView);

        holder.titleText.setText(item.title);

        // Set again on every bind, so the captured position is the one this holder was last bound
        // to.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // trigger the listener when the cardview is clicked
                listener.onItemClick(position);
            }
        });
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filme, parent, false);
        ImageHolder holder = new ImageHolder(v,context);

        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the card's child views once per inflated layout, so binding does no view searches.
     */
    public static class ImageHolder extends RecyclerView.ViewHolder {
        protected TextView titleText;
        protected TextView subtitleText;
        protected CardView cardView;
        protected ImageView imageView;

        public ImageHolder(View itemView, Context context) {
            super(itemView);

            cardView    = (CardView)  itemView.findViewById(R.id.card_view);
            imageView   = (ImageView) itemView.findViewById(R.id.capaFilme);
            titleText   = (TextView)  itemView.findViewById(R.id.titulo);
            subtitleText= (TextView) itemView.findViewById(R.id.conteudo);
        }
    }


}
