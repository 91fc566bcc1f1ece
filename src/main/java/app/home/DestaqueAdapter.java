/*
 * Shows a list of DestaqueModel entries as cards in a RecyclerView and opens a different screen
 * when a card is tapped. At bind time each card gets a caption, a thumbnail loaded from the base
 * URL by tipo, and a badge for three tipos. It also gets tipo, caption and link stored as view
 * tags. The click listener reads those tags back and branches on tipo: known tipos start their own
 * activity, and any other tipo opens a YouTube playlist named by the caption. For "talmidim", a
 * signed-in Firebase user gets a flag written to their database record first; otherwise the
 * FirebaseUI sign-in screen is started, which needs the context to be an Activity.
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
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos.CompartilharMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.meusplanos.MemorizarMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.profetizando.ProfetizandoMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.share.ShareImageActivity;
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
import java.util.Locale;
import java.util.Map;

import app.adapters2.ThemeUtils;

public class DestaqueAdapter extends RecyclerView.Adapter<DestaqueAdapter.DestaqueHolder> {

    /**
     * Theme mode from the "modo" preference, read once in the constructor; it only themes the
     * sign-in screen, so a later preference change is seen only by a new adapter.
     */
    int mode = 0;
    /**
     * Prefix for every thumbnail URL, fetched once from ThemeUtils when the adapter is built.
     */
    String baseUrl = "";
    public Context context;
    private BackupManager backupManager;
    /**
     * Holds the caller's list by reference, so the caller must notify the adapter after changing
     * it.
     */
    private List<DestaqueModel> items;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    public static class DestaqueHolder extends RecyclerView.ViewHolder {
        protected ImageView thumbnail;
        protected ImageView icon;
        protected TextView title;
        protected TextView subtitle;
        protected CardView card;
        protected AppCompatImageView badge;
        /**
         * Looks up each child view once per holder, so binding a recycled holder does not search
         * the layout again.
         */
        public DestaqueHolder(View v, Context context) {
            super(v);

            title = (TextView) v.findViewById(R.id.destaque_title);
            subtitle = (TextView) v.findViewById(R.id.destaque_author);
            card = v.findViewById(R.id.card_destaque);
            thumbnail    = (ImageView)  v.findViewById(R.id.destaque_photo);
            icon    = (ImageView)  v.findViewById(R.id.destaque_icon);
            badge    = (AppCompatImageView)  v.findViewById(R.id.destaque_badge);
        }
    }

    /**
     * Context must be an Activity for the sign-in branch, because showOptionsDialog casts it to
     * call startActivityForResult.
     */
    public DestaqueAdapter(List<DestaqueModel> models, Context context) {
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
    public void onBindViewHolder(DestaqueHolder viewHolder, int i) {
        // Both text views get the same caption; tipo only decides which of the two is visible.
        DestaqueModel item = items.get(i);
        viewHolder.title.setText(item.caption);
        viewHolder.subtitle.setText(item.caption);

        // For "conhecer", "compartilhar" and "memorizar" only the subtitle view shows; every other
        // tipo shows the title view instead.
        if (item.tipo.contentEquals("conhecer") ||
            item.tipo.contentEquals("compartilhar") ||
            item.tipo.contentEquals("memorizar")) {
            viewHolder.title.setVisibility(View.GONE);
            viewHolder.subtitle.setVisibility(View.VISIBLE);
        } else {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.subtitle.setVisibility(View.GONE);
        }

        // The path is built from tipo, so tipo "lumo" loads baseUrl +
        // "/res/drawable/planos/lumo.jpg"; both callbacks are empty, so a failed load has no
        // handling here.
        Picasso.get().load(baseUrl + "/res/drawable/planos/"+item.tipo+".jpg").into(viewHolder.thumbnail, new Callback() {
            @Override public void onSuccess() { }
            @Override public void onError(Exception e) { }
        });

        // Hidden first because holders are recycled; without this reset, a badge from an earlier
        // item would stay on a card whose tipo has none.
        viewHolder.badge.setVisibility(View.GONE);

        if(item.tipo.contentEquals("conhecer")) {
            viewHolder.badge.setImageResource(R.drawable.play_badge);
            viewHolder.badge.setVisibility(View.VISIBLE);
        }

        if(item.tipo.contentEquals("compartilhar")) {
            viewHolder.badge.setImageResource(R.drawable.play_tutorial_badge);
            viewHolder.badge.setVisibility(View.VISIBLE);
        }

        if(item.tipo.contentEquals("memorizar")) {
            viewHolder.badge.setImageResource(R.drawable.play_live_badge);
            viewHolder.badge.setVisibility(View.VISIBLE);
        }

        // The listener receives only the clicked view, so the item's data travels to it through
        // these tags.
        viewHolder.card.setTag(R.string.key_tipo, item.tipo);
        viewHolder.card.setTag(R.string.key_plano, item.caption);
        viewHolder.card.setTag(R.string.key_ordem, item.link);

        viewHolder.card.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Read from the tags rather than from item, so the values match the item bound to
                // this card at the moment it is tapped.
                String tipo = v.getTag(R.string.key_tipo).toString();
                String plano = v.getTag(R.string.key_plano).toString();
                if(tipo.contentEquals("talmidim")){
                    // The flag is written only when a user is signed in; otherwise the sign-in
                    // screen starts and the flag is not written on this tap.
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
					if(user != null) {
                        String userId = user.getUid();
                        DatabaseReference mDatabaseSettings = FirebaseDatabase.getInstance().getReference().child("users").child(userId);
                        Map<String, Object> settings = new HashMap<String, Object>();
                        // A key containing slashes makes updateChildren set the nested child
                        // users/<uid>/planos/talmidim to the string "true" and leave its sibling
                        // children as they are.
                        settings.put("/planos/talmidim", "true");

                        // The write is asynchronous and nothing waits for it, so the activity
                        // below starts before the update is confirmed.
                        mDatabaseSettings.updateChildren(settings);

						Intent playlistIntent = new Intent(context, TalmidimActivityAnimation.class);
						context.startActivity(playlistIntent);
					}else{
                        // Not signed in: start the sign-in flow first
                        showOptionsDialog(201, 1);
					}
                } else if(tipo.contentEquals("lumo")){
                    Intent playlistIntent = new Intent(context, ProfetizandoMainActivity.class);
                    playlistIntent.putExtra("tipo", tipo);
                    context.startActivity(playlistIntent);
                } else if(tipo.contentEquals("conhecer")){
                    // Read at click time, so a menu change applies at once; the default 1 and any
                    // stored 1 pick the drawer activity, while every other value keeps
                    // YourAppMainActivity.
                    int modoEstudo = DestaqueAdapter.this.prefs.getInt("escolheumenu", 1);
					Intent playlistIntent = new Intent(context, YourAppMainActivity.class);
					if (modoEstudo == 1) {
						playlistIntent = new Intent(context, YourAppMainActivityDrawer.class);
					}
					
                    playlistIntent.putExtra("classw", "newplano");
                    context.startActivity(playlistIntent);
                } else if(tipo.contentEquals("memorizar")){
                    Intent playlistIntent = new Intent(context, MemorizarMainActivity.class);
                    context.startActivity(playlistIntent);
                } else if(tipo.contentEquals("compartilhar")){
					
					String lang = "pt";
					try{
						// Any default language that does not contain "pt" switches to English: for
						// example "en" or "es" opens ShareImageActivity, while "pt" opens
						// CompartilharMainActivity; if the check throws, the language stays "pt".
						if(Locale.getDefault().getLanguage() != null && !Locale.getDefault().getLanguage().contains("pt")){
							lang = "en";
						}
					}catch(Exception err){
						lang = "pt";
					}
					
					if(lang.contentEquals("en")) {
						Intent playlistIntent = new Intent(context, ShareImageActivity.class);
						context.startActivity(playlistIntent);
					} else {
						Intent playlistIntent = new Intent(context, CompartilharMainActivity.class);
						context.startActivity(playlistIntent);
					}
                } else if(tipo.contentEquals("devocional")){
					Intent playlistIntent = new Intent(context, VerseDayActivity.class);
					context.startActivity(playlistIntent);
                }
                else{
                    // For any other tipo, the caption is used as the playlist id and tipo is
                    // passed as openPlaylist's second argument.
                    openPlaylist(plano, tipo);
                }
            }
        });
    }

    @Override
    public DestaqueHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false, because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.layout_destaque, viewGroup, false);
        return new DestaqueHolder(itemView, this.context);
    }

    private void openPlaylist(String plano, String ordem){
        // Appends plano unencoded as the list query parameter, so a caption of "PLabc" yields a
        // playlist address ending in list=PLabc.
        String link = "https://www.youtube.com/playlist?list="+plano;
        ThemeUtils.openLink(context, link, ordem);
    }
	
	private List<String> newEmptyList() {
        // An empty scope list asks Google sign-in for no scopes beyond its defaults.
        return new ArrayList<String>();
    }

    /**
     * Builds two providers, Google and email; the email provider lets new accounts register and
     * makes them enter a name.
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
