/*
 * Shows devotional entries as cards in a RecyclerView built from layout_devocional and opens a
 * screen when one is tapped. Each card displays the model's comment and link as title and subtitle
 * and loads its image from the "/devocionais/" folder under the base URL, named by tipo. The same
 * tipo, caption and link tags are set on the card and read back by onItemClick. onItemClick
 * handles only "talmidim", "lumo" and "devocional"; any other tipo opens a YouTube playlist named
 * by the caption. "talmidim" uses the same Firebase flag write or FirebaseUI sign-in as the
 * highlights list, so the context must be an Activity.
 */
package app.home;

import com.firebase.ui.auth.AuthUI;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.android.models.DestaqueModel;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.devocional.VerseDayActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.talmidim.TalmidimActivityAnimation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters2.ThemeUtils;

public class DevocionalAdapter extends RecyclerView.Adapter<DevocionalAdapter.DevocionalHolder> {

    /**
     * Read from the "modo" preference in the constructor and used only for the sign-in screen's
     * theme.
     */
    int mode = 0;
    String baseUrl = "";
    public Context context;
    private BackupManager backupManager;
    /**
     * The caller's list, kept by reference; changes to it need an adapter notification to appear.
     */
    private List<DestaqueModel> items;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public static class DevocionalHolder extends RecyclerView.ViewHolder {
        protected ImageView thumbnail;
        protected ImageView icon;
        protected TextView title;
        protected TextView subtitle;
        protected CardView card;
        protected AppCompatImageView badge;

        /**
         * Caches the child views by the same ids the highlights card uses, so layout_devocional
         * must define each of them.
         */
        public DevocionalHolder(View v, Context context) {
            super(v);
            title = (TextView) v.findViewById(R.id.destaque_title);
            subtitle = (TextView) v.findViewById(R.id.destaque_author);
            card = v.findViewById(R.id.card_destaque);
            thumbnail = (ImageView) v.findViewById(R.id.destaque_photo);
            icon = (ImageView) v.findViewById(R.id.destaque_icon);
            badge = (AppCompatImageView) v.findViewById(R.id.destaque_badge);
        }
    }

    /**
     * Reads the "Options" preferences and the base URL once; later changes are not picked up by
     * this instance.
     */
    public DevocionalAdapter(List<DestaqueModel> models, Context context) {
        this.items = models;
        this.context = context;
        backupManager = new BackupManager(context);
        prefs = context.getSharedPreferences("Options", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        mode = prefs.getInt("modo", 0);
        baseUrl = ThemeUtils.getBaseUrl();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(DevocionalHolder viewHolder, int i) {
        DestaqueModel item = items.get(i);
        // Unlike the highlights list, both views are always shown here, with comment as the title
        // and link as the subtitle.
        viewHolder.title.setText(item.comment);
        viewHolder.subtitle.setText(item.link);
        viewHolder.title.setVisibility(View.VISIBLE);
        viewHolder.subtitle.setVisibility(View.VISIBLE);

        // For example tipo "dia" loads baseUrl + "/devocionais/dia.jpg"; the empty callbacks leave
        // load failures unhandled.
        Picasso.get().load(baseUrl + "/devocionais/" + item.tipo + ".jpg").into(viewHolder.thumbnail, new Callback() {
            @Override
            public void onSuccess() { }
            @Override public void onError(Exception e) { }

        });

        // These tags are the only data onItemClick can see, so they must be set on every bind.
        viewHolder.card.setTag(R.string.key_tipo, item.tipo);
        viewHolder.card.setTag(R.string.key_plano, item.caption);
        viewHolder.card.setTag(R.string.key_ordem, item.link);

        // A method reference gives each card a listener that calls the shared onItemClick on this
        // adapter.
        viewHolder.card.setOnClickListener(this::onItemClick);
    }

    private void onItemClick(View v){
        // Reading the tags ties the action to the item bound to the card when it is tapped.
        String tipo = v.getTag(R.string.key_tipo).toString();
        String plano = v.getTag(R.string.key_plano).toString();
        if(tipo.contentEquals("talmidim")){
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if(user != null) {
                String userId = user.getUid();
                DatabaseReference mDatabaseSettings = FirebaseDatabase.getInstance().getReference().child("users").child(userId);
                Map<String, Object> settings = new HashMap<String, Object>();
                // The slash path makes updateChildren set only users/<uid>/planos/talmidim to the
                // string "true".
                settings.put("/planos/talmidim", "true");

                // Not awaited, so the next screen opens before the write completes.
                mDatabaseSettings.updateChildren(settings);

                Intent playlistIntent = new Intent(context, TalmidimActivityAnimation.class);
                context.startActivity(playlistIntent);
            }else{
                // Not signed in: start the sign-in flow first
                showOptionsDialog(201, 1);
            }
        } else if(tipo.contentEquals("lumo")){
            // Passes tipo as an extra so ProfetizandoMainActivity receives "lumo".
            Intent playlistIntent = new Intent(context, ProfetizandoMainActivity.class);
            playlistIntent.putExtra("tipo", tipo);
            context.startActivity(playlistIntent);
        } else if(tipo.contentEquals("devocional")){

            Intent playlistIntent = new Intent(context, VerseDayActivity.class);
            context.startActivity(playlistIntent);

        }
        else{
            // Fallback for every other tipo: the caption is the playlist id and tipo is passed as
            // the second argument.
            openPlaylist(plano, tipo);
        }
    }

    @Override
    public DevocionalHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_devocional, viewGroup, false);
        return new DevocionalHolder(itemView, this.context);
    }

    private void openPlaylist(String plano, String ordem){
        // plano is appended unencoded as the playlist's list parameter.
        String link = "https://www.youtube.com/playlist?list="+plano;
        ThemeUtils.openLink(context, link, ordem);
    }
	
	private List<String> newEmptyList() {
        return new ArrayList<String>();
    }

    /**
     * Offers Google sign-in with no extra scopes and email sign-in that allows new accounts and
     * requires a name.
     */
    private List<AuthUI.IdpConfig> buildOptions() {
        List<AuthUI.IdpConfig> list = new ArrayList<AuthUI.IdpConfig>();
        list.add(
                new AuthUI.IdpConfig.GoogleBuilder()
                        .setScopes(newEmptyList())
                        .build());

        list.add(
                new AuthUI.IdpConfig.EmailBuilder()
                        .setAllowNewAccounts(true)
                        .setRequireName(true)
                        .build()
        );

        return list;
    }
	
	// Starts the sign-in activity; the result comes back with the given request code
	protected void showOptionsDialog(int RC_SIGN_IN, int intro) {
        ((Activity)this.context).startActivityForResult(
                AuthUI.getInstance().createSignInIntentBuilder()
                        .setTheme(ThemeUtils.getThemeForMode(mode, false))
						.setLogo(R.mipmap.ic_launcher)
						.setAvailableProviders(buildOptions())
                        .setTosUrl(ThemeUtils.getTermsUrl())
                        .setPrivacyPolicyUrl(ThemeUtils.getPrivacyUrl())
                        .setIsSmartLockEnabled(true, true).build(), RC_SIGN_IN);
    }

}
