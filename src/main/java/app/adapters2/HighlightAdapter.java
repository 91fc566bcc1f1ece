/*
 * Shows saved highlighted passages as cards and handles each card's actions. The constructor reads
 * the private Options preferences (Bible version, book names, marker colours) and sets up the
 * share dialog. onCreateViewHolder inflates one card layout, and onBindViewHolder fills it from a
 * PassageRef and wires four listeners. Opening a card writes the passage to the livro, cap and ver
 * preferences and starts a main activity. Copying puts text on the clipboard, removing deletes a
 * preference key after confirmation and drops the row, and sharing lists installed text-sharing
 * apps. One preferences editor and one backup manager are shared by all these listeners.
 */
package app.adapters2;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnevio.bibleoffline_pt_ra.R;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.home.YourAppMainActivity;
import com.pelnevio.bibleoffline_pt_ra.bibleoffline.homedrawer.YourAppMainActivityDrawer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;
import java.util.List;

public class HighlightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each element is cast to PassageRef when bound, so every item is expected to be one. The list
     * is not copied, so removeItem changes the caller's list object.
     */
    private List<Object> items;
    ViewGroup parent;
    private final Context context;

    CallbackManager callbackManager;
    ShareDialog shareDialog;

    private BackupManager backupManager;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    Boolean adsRemoved;
    String version;
    String markerYellow, markerRed, markerGreen, markerBlue, markerOrange, markerPink, markerPurple;
    String[] bookNames;

    public HighlightAdapter(Context context, List<Object> items, ViewGroup parent) {
        this.context = context;
        this.items = items;
        this.parent = parent;

        // Building the share objects casts the context to Activity. If that cast or the SDK fails,
        // the error is ignored and shareDialog stays null.
        try {
            callbackManager = CallbackManager.Factory.create();
            this.shareDialog = new ShareDialog((Activity) this.context);
        } catch (Exception|IllegalAccessError e) {}

        backupManager = new BackupManager(context);
        // version comes from the versaob key, falling back to the versao_inicial string resource,
        // and is passed to ThemeUtils.getBookNames to pick the book-name array.
        prefs = this.context.getSharedPreferences("Options", this.context.MODE_PRIVATE);

        version            = prefs.getString ("versaob", this.context.getString(R.string.versao_inicial));
        bookNames          = ThemeUtils.getBookNames(version, context);
        // This single editor is reused by every click listener, and each listener commits its own
        // changes.
        prefsEditor        = prefs.edit();
        adsRemoved         = prefs.getBoolean("compra_noads", false);

        // Each marker colour string is read from its own preference key, with the matching string
        // resource as the default.
        markerYellow = prefs.getString("MarkerAmarelo", context.getString(R.string.marker_amarelo));
        markerRed = prefs.getString("MarkerVermelho", context.getString(R.string.marker_vermelho));
        markerGreen = prefs.getString("MarkerVerde", context.getString(R.string.marker_verde));
        markerBlue = prefs.getString("MarkerAzul", context.getString(R.string.marker_azul));
        markerOrange = prefs.getString("MarkerLaranja", context.getString(R.string.marker_laranja));
        markerPink = prefs.getString("MarkerRosa", context.getString(R.string.marker_rosa));
        markerPurple = prefs.getString("MarkerRoxo", context.getString(R.string.marker_roxo));
    }

    /**
     * Looks up the card's views once per inflated highlight_item layout, so binding only sets
     * text, tint, tags and listeners.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        protected CardView cardView;

        private TextView titleView;
        private TextView textView;
        private TextView refView;
        private ImageView copyButton;
        private ImageView shareButton;
        private ImageView removeButton;
        private FloatingActionButton actionButton;


        ItemViewHolder(View itemView) {
            super(itemView);
            actionButton = (FloatingActionButton) itemView.findViewById(R.id.markColor);
            titleView = (TextView) itemView.findViewById(R.id.save_note);
            textView = (TextView) itemView.findViewById(R.id.textoversiculo);
            refView = (TextView) itemView.findViewById(R.id.ref);
            shareButton = (ImageView) itemView.findViewById(R.id.shareItem);
            copyButton = (ImageView) itemView.findViewById(R.id.copyItem);
            removeButton = (ImageView) itemView.findViewById(R.id.noteItem);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Positions 0, 8, 16 and so on report type 1, and all others report type 0.
        // onCreateViewHolder inflates the same layout for both types.
        return position % 8 == 0 ? 1 : 0;

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        int viewType = getItemViewType(position);
        try {
            // If a step here throws, for example because the item is not a PassageRef, the outer
            // catch skips the rest of this bind.
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            final PassageRef item = (PassageRef) this.items.get(position);


            // The card shows getBookName as its title, getBookSlug rendered as HTML as its body,
            // and getVersionCode as the reference line.
            viewHolder.titleView.setText(item.getBookName());
            viewHolder.textView.setText(Html.fromHtml(item.getBookSlug()));
            viewHolder.refView.setText(item.getVersionCode());
            // getCount supplies the colour int that tints the marker button.
            viewHolder.actionButton.setBackgroundTintList(ColorStateList.valueOf(item.getCount()));

            // Store the passage reference in the card view tags so that it is quickly accessible on click
            viewHolder.cardView.setTag(R.string.key_livro, ThemeUtils.getBookCode(item.getChapter()));
            // getVerse is stored as the chapter and getEndVerse as the verse. Both must be Integer
            // values, because the click listeners cast the tags back to Integer.
            viewHolder.cardView.setTag(R.string.key_capitulo, item.getVerse());
            viewHolder.cardView.setTag(R.string.key_versiculo, item.getEndVerse());

            // Set listener to open the passage in the main activity
            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        prefsEditor.putString("livro", String.valueOf(v.getTag(R.string.key_livro)));
                        prefsEditor.putInt("cap", (Integer) v.getTag(R.string.key_capitulo));
                        prefsEditor.putInt("ver", (Integer) v.getTag(R.string.key_versiculo));
                        // commit writes synchronously, so the passage is saved before the activity
                        // is launched. A failed cast above throws before this point, and the catch
                        // then leaves the preferences and the screen unchanged.
                        prefsEditor.commit();

                        // Tells the backup service that the preferences changed, so a new backup
                        // is requested.
                        backupManager.dataChanged();

                        // escolheumenu defaults to 1, which picks the drawer activity. Any other
                        // value keeps YourAppMainActivity.
                        int menuPreference = prefs.getInt("escolheumenu", 1);

                        Intent i = new Intent(context, YourAppMainActivity.class);

                        if (menuPreference == 1) {
                            i = new Intent(context, YourAppMainActivityDrawer.class);
                        }

                        ((Activity) context).startActivity(i);

                    } catch (Exception e) {
                    }
                }
            });


            // The copied text is the title, a period and a space, then the body string as stored,
            // before HTML rendering.
            viewHolder.copyButton.setTag(item.getBookName()+". "+item.getBookSlug());
            viewHolder.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    manager.setText(String.valueOf(v.getTag()));

                    Snackbar.make(viewHolder.itemView, context.getString(R.string.texto_copiado), Snackbar.LENGTH_LONG).show();
                }
            });

            // The tag is the preference key for this entry, built as
            // getVerseText_getChapter_getVerse_getEndVerse. For the values 2, 43, 3 and 16 it is
            // 2_43_3_16.
            viewHolder.removeButton.setTag(item.getVerseText()+"_"+item.getChapter()+"_"+item.getVerse()+"_"+item.getEndVerse());
            viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog
                            .Builder(context)
                            .setMessage(context.getString(R.string.delete_highlight_message))
                            .setTitle(context.getString(R.string.delete_title))
                            .setCancelable(true)
                            .setPositiveButton(context.getString(R.string.sim), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    Log.v("Removi", String.valueOf(v.getTag()));
                                    // Removing the key built at bind time deletes the saved entry,
                                    // and commit stores that change before the row is dropped.
                                    prefsEditor.remove(String.valueOf(v.getTag()));
                                    prefsEditor.commit();

                                    backupManager.dataChanged();
                                    // position is the value captured when this row was bound.
                                    // removeItem's range refresh rebinds the rows that follow, so
                                    // their captured positions match their new places.
                                    removeItem(position);
                                }
                            })
                            .setNegativeButton(context.getString(R.string.nao), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                }
            });

            // The share button carries the text and the passage under separate resource-id tag
            // keys, so the click handler can pass all four values to shareVerse.
            viewHolder.shareButton.setTag(R.string.key_nota, item.getBookName()+". "+item.getBookSlug());
            viewHolder.shareButton.setTag(R.string.key_livro, ThemeUtils.getBookCode(item.getChapter()));
            viewHolder.shareButton.setTag(R.string.key_capitulo, item.getVerse());
            viewHolder.shareButton.setTag(R.string.key_versiculo, item.getEndVerse());

            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareVerse(String.valueOf(v.getTag(R.string.key_nota)), String.valueOf(v.getTag(R.string.key_livro)), (Integer) v.getTag(R.string.key_capitulo), (Integer) v.getTag(R.string.key_versiculo));
                }
            });

        } catch (Exception e) {}

    }//bind

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the view itself. Passing parent still
        // lets the layout's parameters resolve.
        View itemView = inflater.inflate(R.layout.highlight_item, parent, false);
        return new ItemViewHolder(itemView);

    }

    public void removeItem(int position) {
        try {
            this.items.remove(position);
            notifyItemRemoved(position);
            // After the removal, every row from position to the end moves up by one, so they are
            // asked to rebind. If the removal throws, such as for an index out of range, the whole
            // list is refreshed instead.
            notifyItemRangeChanged(position, this.items.size());
        } catch (Exception e) {
            notifyDataSetChanged();
            e.printStackTrace();
        }
    }

    /**
     * Offers every installed activity that accepts plain-text ACTION_SEND in a dialog. hobbie is
     * the book code, intValue1 the chapter and intValue2 the verse, as read from the share
     * button's tags.
     */
    public void shareVerse(String textversiculo, String hobbie, Integer intValue1,Integer intValue2) {
        String hobbie2 = String.valueOf(intValue1);
        String hobbie3 = String.valueOf(intValue2);

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        PackageManager pm = this.context.getPackageManager();
        List<ResolveInfo> adShareLinkList = pm.queryIntentActivities(shareIntent, 0);
        // Reversing the list shows the apps in the opposite order to the one queryIntentActivities
        // returned.
        Collections.reverse(adShareLinkList);
        Log.v("Share", adShareLinkList.toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
        builder.setTitle(context.getString(R.string.compartilhar));

        final String finalHobbieCap = hobbie;
        final String finalHobbieVer2 = hobbie2;
        final String finalHobbieVer3 = hobbie3;

        final String finalTextoversiculofacebook = textversiculo;

        // The dialog rows come from this adapter over the reversed list, and the clicked index is
        // looked up in the same adapter.
        final ResolveInfoAdapter adapter = new ResolveInfoAdapter((Activity) this.context, R.layout.share_app_item, adShareLinkList.toArray());
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                ResolveInfo info = (ResolveInfo) adapter.getItem(which);
                Log.v("Share", info.activityInfo.packageName);
                // A package whose name contains facebook is routed to the Facebook ShareDialog as
                // a link share instead of a text intent. If canShow is false, the choice does
                // nothing.
                if (info.activityInfo.packageName.contains("facebook")) {
                    if(ShareDialog.canShow(ShareLinkContent.class)) {
                        // The link path is the version, book code, chapter and verse, separated by
                        // slashes. With book code b, chapter 3 and verse 16 it ends in /b/3/16
                        // after the version segment. The passage text becomes the quote.
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse("https://verses.example/app/" + version + "/" + finalHobbieCap + "/" + finalHobbieVer2 + "/" + finalHobbieVer3))
                                .setQuote(finalTextoversiculofacebook)
                                .build();
                        shareDialog.show(content);
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Any other choice gets an explicit intent aimed at exactly the chosen
                    // activity, carrying only the passage text.
                    intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
                    intent.setType("text/plain");
                    intent.putExtra(android.content.Intent.EXTRA_TEXT, finalTextoversiculofacebook);
                    ((Activity)context).startActivity(intent);
                }
            }
        });
        builder.create().show();

    }
}
