/*
 * Binds a list of ApostolicaInfo entries into cards that show a remotely loaded background, an
 * icon and a title, and turns a tap on a card into navigation to a screen chosen by the card's
 * position. Each bind builds the background URL from the base path read once in the constructor.
 * The view holder wires its click listener when it is created and reads the holder's current
 * adapter position at tap time, so the order of the list must match the index mapping in
 * information. Taps on positions 0 and 7 read the stored menu choice to pick between the drawer
 * and plain home screens.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.capitulo.IntroCapituloAPOMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.dicionario.DicionarioMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.estudos.EstudosMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.introducao.IntroducaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.model.ApostolicaInfo;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.ofertas.OfertasMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.oracao.OracaoAPOActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.personagens.PersonagensMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.apostolica.rpraise.RPraiseMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.adapters2.ThemeUtils;

public class ApostolicaAdapter extends RecyclerView.Adapter<ApostolicaAdapter.ApostolicaViewHolder> {
    /**
     * Prefix for background image URLs; the empty initial value is replaced from ThemeUtils in the
     * constructor.
     */
    String basePath = "";
    private List<ApostolicaInfo> items;
    public Context context;

    public ApostolicaAdapter(List<ApostolicaInfo> items, Context context) {
        this.items = items;
        this.context = context;
        // Read once per adapter, so a later change to the base URL is not seen by an existing
        // instance.
        this.basePath = ThemeUtils.getBaseUrl();
    }

    @Override
    public void onBindViewHolder(ApostolicaViewHolder holderV, int position) {
        final ApostolicaInfo item = items.get(position);
        String imagem = item.image_fundo;
        // For example, basePath "X" and image_fundo "ceu" give "X/res/drawable/geral/ceu.jpg". The
        // same placeholder shows while loading and after a failed load, so the card never shows an
        // empty background.
        Picasso.get().load(this.basePath + "/res/drawable/geral/" + imagem + ".jpg")
                .placeholder(R.drawable.apostolica_placeholder)
                .error(R.drawable.apostolica_placeholder)
                .into(holderV.imageViewBackGround);
        // The icon is a Drawable already held on the model and is set directly, not loaded through
        // Picasso.
        holderV.imageViewIcon.setImageDrawable(item.image_icon);
        holderV.txtViewTitle.setText(item.string_titulo);
    }

    @Override
    public ApostolicaViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.apostolica_item, viewGroup, false);
        // The adapter's own context, not the parent's, goes to the holder, which later uses it to
        // read preferences and start activities.
        return new ApostolicaViewHolder(v, this.context);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Static, so it holds no adapter reference; the click code gets everything it needs from the
     * context passed in and its own position.
     */
    public static class ApostolicaViewHolder extends RecyclerView.ViewHolder {

        protected ImageView imageViewBackGround;
        protected ImageView imageViewIcon;
        protected TextView txtViewTitle;

        public ApostolicaViewHolder(View itemView, Context context) {
            super(itemView);
            imageViewBackGround = (ImageView) itemView.findViewById(R.id.imageViewBackGround);
            imageViewIcon = (ImageView) itemView.findViewById(R.id.imageViewIcon);
            txtViewTitle = (TextView) itemView.findViewById(R.id.txtViewTitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at click time rather than captured at bind, so the index matches the
                    // current layout; during layout changes it can be RecyclerView.NO_POSITION
                    // (-1), which matches no branch in information, so nothing opens.
                    int position = getAdapterPosition();
                    information(context, position);
                }
            });
        }

        // opens the screen that belongs to the clicked menu position
        private void information(Context context, int i) {
            Log.v("Cliquei 3 ", i + " - ");
            Intent a;
            SharedPreferences options = context.getSharedPreferences("Options", android.content.Context.MODE_PRIVATE);
            // "escolheumenu" defaults to 1 when never saved, so without a stored choice positions
            // 0 and 7 open the drawer home screen; any other stored value opens the plain home
            // screen.
            int menudois = options.getInt("escolheumenu", 1);
            if (i == 0) {
                a = (menudois == 1) ? new Intent(context, YourAppMainActivityDrawer.class) : new Intent(context, YourAppMainActivity.class);
                // CLEAR_TOP finishes the activities above an existing instance of the target in
                // the task instead of stacking another copy on top.
                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(a);
            } else if (i == 1) {
                a = new Intent(context, IntroducaoAPOActivity.class);
                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(a);
            } else if (i == 2) {
                a = new Intent(context, IntroCapituloAPOMainActivity.class);
                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(a);
            } else if (i == 3) {
                a = new Intent(context, EstudosMainActivity.class);
                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(a);
            } else if (i == 4) {
                a = new Intent(context, DicionarioMainActivity.class);
                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(a);
            } else if (i == 5) {
                a = new Intent(context, OfertasMainActivity.class);
                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(a);
            } else if (i == 6) {
                a = new Intent(context, PersonagensMainActivity.class);
                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(a);
            } else if (i == 7) {
                a = (menudois == 1) ? new Intent(context, YourAppMainActivityDrawer.class) : new Intent(context, YourAppMainActivity.class);
                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Same destination choice as position 0; the only difference is the "classw" extra
                // set to "newplanoapo" for the home screen to read.
                a.putExtra("classw", "newplanoapo");
                context.startActivity(a);
            } else if (i == 8) {
                a = new Intent(context, OracaoAPOActivity.class);
                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(a);
            } else if (i == 9) {
                a = new Intent(context, RPraiseMainActivity.class);
                a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Positions above 9 match no branch and start nothing.
                context.startActivity(a);
            }
        }
    }
}
